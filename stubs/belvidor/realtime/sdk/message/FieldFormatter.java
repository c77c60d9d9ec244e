package belvidor.realtime.sdk.message;

import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Stand-in for the SDK's FieldFormatter: how a bitmap field's data is packed between its length
 * prefix (written by the length formatter) and the next field. The plain formatter writes the data
 * as it is; getHex writes each byte as two hex characters; getBitmap writes a bitmap of a fixed
 * number of bytes through another formatter; getPad fills the value up to a width. Subclasses
 * change pack, unpack, toMsg or fromMsg.
 */
public class FieldFormatter {

	public static FieldFormatter getNone() {
		return new FieldFormatter();
	}

	public static FieldFormatter getHex() {
		return new FieldFormatter() {
			protected byte[] pack(byte[] data) {
				return Transform.getData(Transform.fromBinToHex(Transform.getString(data)));
			}

			protected byte[] unpack(byte[] wire) throws XFormatFailure {
				try {
					return Transform.getData(Transform.fromHexToBin(Transform.getString(wire)));
				} catch (NumberFormatException e) {
					throw new XFormatFailure(e.getMessage());
				}
			}

			public String describe() {
				return "hex";
			}
		};
	}

	/**
	 * A bitmap of nr_bytes bytes, shorter data filled with zero bytes. The SDK's third argument
	 * (an extended bitmap flag) is not needed by the bitmaps of this project.
	 */
	public static FieldFormatter getBitmap(final FieldFormatter inner, final int nr_bytes, boolean extended) {
		return new FieldFormatter() {
			protected byte[] pack(byte[] data) throws XFormatFailure {
				return inner.pack(java.util.Arrays.copyOf(data, nr_bytes));
			}

			protected byte[] unpack(byte[] wire) throws XFormatFailure {
				return inner.unpack(wire);
			}

			public int fromMsg(byte[] in_msg, int offset, ILengthFormatter length_formatter, Field field) throws XFormatFailure {
				int wire_len = inner.pack(new byte[nr_bytes]).length;
				field.data = unpack(take(in_msg, offset, wire_len));
				return offset + wire_len;
			}

			public String describe() {
				return "bitmap " + nr_bytes + " " + inner.describe();
			}
		};
	}

	/**
	 * Fills the packed value with pad up to len: after the value when left_justify, else before it.
	 * A longer value is refused. The last argument is the SDK's and is not needed here.
	 */
	public static FieldFormatter getPad(final FieldFormatter inner, final int len, final byte pad, final boolean left_justify, int n) {
		return new FieldFormatter() {
			protected byte[] pack(byte[] data) throws XFormatFailure {
				byte[] value = inner.pack(data);
				if (value.length > len)
					throw new XFormatFailure("Value longer than " + len);
				return Transform.getData(Pack.resize(Transform.getString(value), len, (char) pad, left_justify));
			}

			protected byte[] unpack(byte[] wire) throws XFormatFailure {
				return inner.unpack(wire);
			}

			public String describe() {
				return "pad " + len + " " + inner.describe();
			}
		};
	}

	/** Writes the length prefix and the packed data at offset; returns the offset after them. */
	public int toMsg(byte[] data, ILengthFormatter length_formatter, byte[] out_msg, int offset) throws XFormatFailure {
		byte[] wire = pack(data);
		offset = length_formatter.toMsg(wire.length, out_msg, offset);
		return put(wire, out_msg, offset);
	}

	/** Reads the length prefix and the data at offset into field; returns the offset after them. */
	public int fromMsg(byte[] in_msg, int offset, ILengthFormatter length_formatter, Field field) throws XFormatFailure {
		Int length = new Int();
		offset = length_formatter.fromMsg(in_msg, offset, length);
		if (length.data < 0)
			length.data = in_msg.length - offset;
		field.data = unpack(take(in_msg, offset, length.data));
		return offset + length.data;
	}

	public String describe() {
		return "none";
	}

	protected byte[] pack(byte[] data) throws XFormatFailure {
		return data;
	}

	protected byte[] unpack(byte[] wire) throws XFormatFailure {
		return wire;
	}

	protected static int put(byte[] src, byte[] out_msg, int offset) throws XFormatFailure {
		if (offset + src.length > out_msg.length)
			throw new XFormatFailure("Message buffer too small at " + offset);
		System.arraycopy(src, 0, out_msg, offset, src.length);
		return offset + src.length;
	}

	protected static byte[] take(byte[] in_msg, int offset, int len) throws XFormatFailure {
		if (offset + len > in_msg.length)
			throw new XFormatFailure("Message ends inside a field at " + offset);
		return Pack.getData(in_msg, offset, len);
	}
}
