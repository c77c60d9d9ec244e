package belvidor.realtime.sdk.message.bitmap;

import java.util.Arrays;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.FieldFormatter;
import belvidor.realtime.sdk.message.LengthFormatter;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.XFormatFailure;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XInputParameterError;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Stand-in for the SDK's Iso8583: an ISO 8583 message. On the wire: the message type as 4 ASCII
 * digits, the primary bitmap as 16 hex characters, the secondary bitmap (field 1) as 16 more when
 * any of fields 65 to 128 is set, then each set field through its Template formatter.
 */
public class Iso8583 extends BitmapMessage {

	private static final int MAX_MSG_SIZE = 65536;

	private final Template template;
	private int msg_type;
	private byte[] binary_data;

	public Iso8583(Template template) {
		super(template.formatters);
		this.template = template;
	}

	public int getMsgType() {
		return msg_type;
	}

	public void putMsgType(int msg_type) {
		this.msg_type = msg_type;
	}

	/** The class digit of the message type: 2 for 0200, 4 for 0420. */
	public int getMsgClass() {
		return (msg_type >> 8) & 0xF;
	}

	/** Sets field nr to src's field nr, or clears it when src lacks it. */
	public void copyFieldFrom(int nr, Iso8583 src) {
		putField(nr, src.getField(nr));
	}

	public ProcessingCode getProcessingCode() {
		return isFieldSet(3) ? new ProcessingCode(getField(3)) : null;
	}

	public void putProcessingCode(ProcessingCode code) {
		putField(3, code == null ? null : code.toString());
	}

	public PosEntryMode getPosEntryMode() {
		return isFieldSet(22) ? new PosEntryMode(getField(22).substring(0, 2), getField(22).substring(2)) : null;
	}

	public Track2Data getTrack2Data() {
		return isFieldSet(35) ? new Track2Data(getField(35)) : null;
	}

	/** The bytes this message was last read from, or null for a message built here. */
	public byte[] getBinaryData() {
		return binary_data;
	}

	public byte[] toMsg() throws XBelvidor {
		byte[] msg = new byte[MAX_MSG_SIZE];
		byte[] bitmap = new byte[16];
		boolean secondary = false;

		for (int i = 2; i < fields.length; i++) {
			if (fields[i] != null) {
				bitmap[(i - 1) / 8] |= 0x80 >>> ((i - 1) % 8);
				secondary |= i > 64;
			}
		}
		if (secondary)
			bitmap[0] |= 0x80;
		if (secondary && !template.secondary_bitmap)
			throw new XBitmapUnableToConstruct(this, "1", "no secondary bitmap", null, new byte[0]);

		String head = MsgType.toString(msg_type) + Transform.fromBinToHex(Transform.getString(Arrays.copyOf(bitmap, secondary ? 16 : 8)));
		System.arraycopy(Transform.getData(head), 0, msg, 0, head.length());
		int offset = head.length();

		for (int i = 2; i < fields.length; i++) {
			if (fields[i] == null)
				continue;
			try {
				if (formatters[i] == null)
					throw new XFormatFailure("No formatter");
				offset = formatters[i].toMsg(fields[i], msg, offset);
			} catch (XFormatFailure e) {
				throw new XBitmapUnableToConstruct(this, String.valueOf(i), formatters[i] == null ? "none" : formatters[i].describeType(), fields[i].data,
						Arrays.copyOf(msg, offset));
			}
		}
		return Arrays.copyOf(msg, offset);
	}

	public int fromMsg(byte[] msg, int offset) throws XBelvidor {
		binary_data = msg;
		Arrays.fill(fields, null);
		byte[] bitmap;
		try {
			msg_type = Integer.parseInt(Transform.getString(Arrays.copyOfRange(msg, offset, offset + 4)), 16);
			offset += 4;
			bitmap = Transform.getData(Transform.fromHexToBin(Transform.getString(Arrays.copyOfRange(msg, offset, offset + 16))));
			offset += 16;
			if ((bitmap[0] & 0x80) != 0) {
				bitmap = Arrays.copyOf(bitmap, 16);
				System.arraycopy(Transform.getData(Transform.fromHexToBin(Transform.getString(Arrays.copyOfRange(msg, offset, offset + 16)))), 0, bitmap, 8, 8);
				offset += 16;
			}
		} catch (RuntimeException e) {
			throw new XBitmapUnableToExtract(this, "message type and bitmap", "n4 hex16", offset, msg);
		}

		for (int i = 2; i <= bitmap.length * 8; i++) {
			if ((bitmap[(i - 1) / 8] & (0x80 >>> ((i - 1) % 8))) == 0)
				continue;
			try {
				if (formatters[i] == null)
					throw new XFormatFailure("No formatter");
				Field field = new Field();
				offset = formatters[i].fromMsg(msg, offset, field);
				fields[i] = field;
			} catch (XFormatFailure e) {
				throw new XBitmapUnableToExtract(this, String.valueOf(i), formatters[i] == null ? "none" : formatters[i].describeType(), offset, msg);
			}
		}
		return offset;
	}

	/** The message type and the set fields, e.g. "0200 {3=011000, 4=000000050000}". */
	public String toString() {
		StringBuilder text = new StringBuilder(MsgType.toString(msg_type)).append(" {");
		for (int i = 2; i < fields.length; i++)
			if (fields[i] != null)
				text.append(text.charAt(text.length() - 1) == '{' ? "" : ", ").append(i).append('=').append(getField(i));
		return text.append('}').toString();
	}

	/**
	 * The formatters of fields 1 to 128. The ten arguments say how each kind of data is packed: 0
	 * is ASCII text, 2 is hex text, one byte as two characters. In order: message type, fixed
	 * numeric fields, fixed text fields, bitmaps, length prefixes, variable numeric fields,
	 * variable text fields, track data, binary fields; the flag allows the secondary bitmap. This
	 * stand-in writes the BASE24 form, (0, 0, 0, 2, 0, 0, 0, 0, 2, true) with or without the
	 * secondary bitmap, and refuses the others. The fields start with the ISO 8583 (1987) layout.
	 */
	public static class Template {

		// ISO 8583 (1987) fields 1 to 104 (105 to 127 are ans...999, 128 is b16): type and fixed
		// length, or "..n" (LL) or "...n" (LLL) for the maximum of a variable field. Types x+n and
		// z are taken as ans, b as hex text.
		private static final String[] ISO_1987 = ("b16 n..19 n6 n12 n12 n12 n10 n8 n8 n8 n6 n6 n4 n4 n4 n4 n4 n4 n3 n3 n3 n3 n3 n3 n2 n2 n1 "
				+ "ans9 ans9 ans9 ans9 n..11 n..11 ans..28 ans..37 ans...104 ans12 ans6 ans2 ans3 ans8 ans15 ans40 ans..25 ans..76 "
				+ "ans...999 ans...999 ans...999 ans3 ans3 ans3 b16 n16 ans...120 ans...999 ans...999 ans...999 ans...999 ans...999 "
				+ "ans...999 ans...999 ans...999 ans...999 b16 ans1 n1 n2 n3 n3 n3 n4 n4 n6 n10 n10 n10 n10 n10 n10 n10 n10 n12 n12 n12 "
				+ "n12 n16 n16 n16 n16 n42 ans1 ans2 ans5 ans7 ans42 b16 ans17 ans25 n..11 n..11 ans..17 ans..28 ans..28 ans...100")
				.split(" ");

		final Formatter[] formatters = new Formatter[129];
		final boolean secondary_bitmap;

		public Template(int msg_type_packing, int fixed_numeric_packing, int fixed_text_packing, int bitmap_packing, int length_packing,
				int var_numeric_packing, int var_text_packing, int track_packing, int binary_packing, boolean secondary_bitmap) throws XInputParameterError {
			if ((msg_type_packing | fixed_numeric_packing | fixed_text_packing | length_packing | var_numeric_packing | var_text_packing | track_packing) != 0
					|| bitmap_packing != 2 || binary_packing != 2)
				throw new XInputParameterError("Only ASCII text with hex bitmaps and binary fields is supported");
			this.secondary_bitmap = secondary_bitmap;

			for (int nr = 1; nr <= 128; nr++) {
				String type = nr <= ISO_1987.length ? ISO_1987[nr - 1] : nr == 128 ? "b16" : "ans...999";
				String kind = type.replaceAll("[0-9.]", "");
				int dots = type.length() - type.replace(".", "").length();
				int len = Integer.parseInt(type.replaceAll("[a-z.]", ""));
				if (kind.equals("b"))
					formatters[nr] = new Formatter(LengthFormatter.getFixed(len), FieldFormatter.getHex(), Validator.getNone());
				else
					formatters[nr] = new Formatter(dots == 0 ? LengthFormatter.getFixed(len) : LengthFormatter.getVar(dots, len), FieldFormatter.getNone(),
							kind.equals("n") ? Validator.getN() : Validator.getAns());
			}
		}

		public void putFieldFormatter(int field_nr, Formatter formatter) {
			formatters[field_nr] = formatter;
		}
	}

	/** Message types as ints whose hex digits are the type: 0x200 is "0200". */
	public static class MsgType {

		public static int getResponse(int msg_type) {
			return msg_type + 0x10;
		}

		public static String toString(int msg_type) {
			return String.format("%04X", msg_type);
		}

		public static boolean isRepeat(int msg_type) {
			return (msg_type & 1) == 1;
		}
	}

	public static class Bit {
		public static final int _011_SYS_TRACE_AUDIT_NR = 11;
		public static final int _039_RSP_CODE = 39;
		public static final int _070_NWRK_MNG_INFO_CODE = 70;
	}

	/** The transaction-type classes of the processing code (ISO 8583, 1987). */
	public static class TranType {

		public static boolean isDebit(String tran_type) {
			return tran_type.charAt(0) == '0' || tran_type.charAt(0) == '1';
		}

		public static boolean isCredit(String tran_type) {
			return tran_type.charAt(0) == '2';
		}

		public static boolean isInquiry(String tran_type) {
			return tran_type.charAt(0) == '3';
		}

		public static boolean isTransfer(String tran_type) {
			return tran_type.charAt(0) == '4';
		}
	}

	public static class RspCode {

		/** The approval codes of ISO 8583 (1987): 00, 08, 10, 11 and 16. */
		public static boolean isApprove(String rsp_code) {
			return Arrays.asList("00", "08", "10", "11", "16").contains(rsp_code);
		}
	}
}
