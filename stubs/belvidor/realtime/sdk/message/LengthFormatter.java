package belvidor.realtime.sdk.message;

import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Stand-in for the SDK's LengthFormatter: no length, a fixed length, or a prefix of ASCII digits
 * (decimal, or hex for getVarHex) giving the length. With no length fromMsg reports -1 and the
 * field formatter decides.
 */
public class LengthFormatter implements ILengthFormatter {

	private static final int NONE = 0, FIXED = 1, VAR = 2, VAR_HEX = 3;

	private final int kind;
	private final int nr_digits;
	private final int max_len;

	private LengthFormatter(int kind, int nr_digits, int max_len) {
		this.kind = kind;
		this.nr_digits = nr_digits;
		this.max_len = max_len;
	}

	public static ILengthFormatter getNone() {
		return new LengthFormatter(NONE, 0, 0);
	}

	public static ILengthFormatter getFixed(int len) {
		return new LengthFormatter(FIXED, 0, len);
	}

	public static ILengthFormatter getVar(int nr_digits, int max_len) {
		return new LengthFormatter(VAR, nr_digits, max_len);
	}

	public static ILengthFormatter getVarHex(int nr_digits, int max_len) {
		return new LengthFormatter(VAR_HEX, nr_digits, max_len);
	}

	public int fromMsg(byte[] in_msg, int offset, Int length) throws XFormatFailure {
		if (kind == NONE || kind == FIXED) {
			length.data = kind == FIXED ? max_len : -1;
			return offset;
		}
		if (offset + nr_digits > in_msg.length)
			throw new XFormatFailure("Message ends inside the length prefix at " + offset);
		String prefix = Transform.getString(Pack.getData(in_msg, offset, nr_digits));
		try {
			length.data = Integer.parseInt(prefix, kind == VAR_HEX ? 16 : 10);
		} catch (NumberFormatException e) {
			throw new XFormatFailure("Invalid length prefix '" + prefix + "' at " + offset);
		}
		if (!checkLength(length.data))
			throw new XFormatFailure("Length " + length.data + " outside " + describeLen());
		return offset + nr_digits;
	}

	public int toMsg(int length, byte[] out_msg_buf, int offset) throws XFormatFailure {
		if (!checkLength(length))
			throw new XFormatFailure("Length " + length + " outside " + describeLen());
		if (kind == NONE || kind == FIXED)
			return offset;
		String prefix = kind == VAR_HEX ? Integer.toHexString(length).toUpperCase() : Integer.toString(length);
		if (prefix.length() > nr_digits || offset + nr_digits > out_msg_buf.length)
			throw new XFormatFailure("No room for length " + length);
		System.arraycopy(Transform.getData(Pack.resize(prefix, nr_digits, '0', false)), 0, out_msg_buf, offset, nr_digits);
		return offset + nr_digits;
	}

	public boolean checkLength(int length) {
		switch (kind) {
		case FIXED:
			return length == max_len;
		case NONE:
			return true;
		default:
			return length >= 0 && length <= max_len;
		}
	}

	public int getFormatLength() {
		return nr_digits;
	}

	public String describePacking() {
		return kind == VAR_HEX ? "hex" : "ascii";
	}

	public String describeFormat() {
		return new String[] { "none", "fixed", "var", "var-hex" }[kind];
	}

	public String describeLen() {
		return kind == FIXED ? Integer.toString(max_len) : kind == NONE ? "-" : "..." + max_len;
	}
}
