/*
 * Builds the EMV discretionary data block as a bitmap message and wraps its serialized bytes in a
 * token. A static array of nine formatters is built once at class load. It is indexed by the Bit
 * constants, with slot 0 for the bitmap. Every instance passes it, with MAX_SIZE, to
 * Base24EmvBitmapMessage. A system property read during that load decides how the variable-length
 * field 8 encodes its length.
 */
package belvidor.realtime.base24prosa;

import belvidor.realtime.sdk.message.FieldFormatter;
import belvidor.realtime.sdk.message.LengthFormatter;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.bitmap.Formatter;
import belvidor.realtime.sdk.util.XBelvidor;

public class EmvDiscretionaryData extends Base24EmvBitmapMessage {

	public static class Bit {
		public static final int _01_TERM_SERL_NUM = 1;
		public static final int _02_EMV_TERM_CAP = 2;
		public static final int _03_USER_FLD1 = 3;
		public static final int _04_USER_FLD2 = 4;
		public static final int _05_EMV_TERM_TYPE = 5;
		public static final int _06_APPL_VER_NUM = 6;
		public static final int _07_CVM_RESULTS = 7;
		public static final int _08_DF_NAME = 8;
	}

	/**
	 * Slot i formats bit i; slot 0 describes the bitmap itself, in hex.
	 */
	private static Formatter[] formatters = null;
	static {
		formatters = new Formatter[9];

		formatters[0] = new Formatter(LengthFormatter.getNone(), FieldFormatter.getBitmap(FieldFormatter.getHex(), 2,
				false), Validator.getNone());

		// Bits 1 to 7 are fixed-length alphanumeric fields of 8, 8, 4, 8, 2, 4 and 6 characters.
		// Each gives the same width to its length formatter and its pad formatter, with '0' (0x30)
		// as the pad byte.
		formatters[1] = new Formatter(LengthFormatter.getFixed(8), FieldFormatter.getPad(FieldFormatter.getNone(), 8,
				(byte) 0x30, true, 8), Validator.getAns());

		formatters[2] = new Formatter(LengthFormatter.getFixed(8), FieldFormatter.getPad(FieldFormatter.getNone(), 8,
				(byte) 0x30, true, 8), Validator.getAns());

		formatters[3] = new Formatter(LengthFormatter.getFixed(4), FieldFormatter.getPad(FieldFormatter.getNone(), 4,
				(byte) 0x30, true, 4), Validator.getAns());

		formatters[4] = new Formatter(LengthFormatter.getFixed(8), FieldFormatter.getPad(FieldFormatter.getNone(), 8,
				(byte) 0x30, true, 8), Validator.getAns());

		formatters[5] = new Formatter(LengthFormatter.getFixed(2), FieldFormatter.getPad(FieldFormatter.getNone(), 2,
				(byte) 0x30, true, 2), Validator.getAns());

		formatters[6] = new Formatter(LengthFormatter.getFixed(4), FieldFormatter.getPad(FieldFormatter.getNone(), 4,
				(byte) 0x30, true, 4), Validator.getAns());

		formatters[7] = new Formatter(LengthFormatter.getFixed(6), FieldFormatter.getPad(FieldFormatter.getNone(), 6,
				(byte) 0x30, true, 6), Validator.getAns());

		// The property is read once here, so setting it after the class has loaded does not change
		// the chosen formatter. Both branches use the same pad formatter. Only the length
		// formatter differs: plain getVar(4, 32), or that same one wrapped in
		// LengthFormatterHexData.
		if (useTokenAsciiLengthIndicator())
			formatters[8] = new Formatter(LengthFormatter.getVar(4, 32), new FieldFormatterBase24TokenPad(FieldFormatter
					.getNone(), 32, (byte) 0x30, true, 4), Validator.getAns());
		else
			formatters[8] = new Formatter(new LengthFormatterHexData(LengthFormatter.getVar(4, 32)),
					new FieldFormatterBase24TokenPad(FieldFormatter.getNone(), 32, (byte) 0x30, true, 4), Validator
							.getAns());
	}

	/**
	 * Used both as the bitmap message's size and as the capacity of the token built in toMsg.
	 */
	private static final int MAX_SIZE = 80;

	public EmvDiscretionaryData() {
		super(formatters, MAX_SIZE);
	}

	/**
	 * Serializes the bitmap message through the parent, wraps those bytes in a token with id
	 * _B3_EMV_DISCRETIONARY_DATA sized MAX_SIZE, and returns the token's bytes.
	 */
	public byte[] toMsg() throws XBelvidor {

		// override
		Token token = new Token(MAX_SIZE);
		token.setValues(Token.TokenId._B3_EMV_DISCRETIONARY_DATA, super.toMsg());

		return token.toMsg();
	}

	/**
	 * Boolean.getBoolean is true only when the system property exists and equals "true", ignoring
	 * case. An unset property or any other value selects the hex-length branch.
	 */
	private static boolean useTokenAsciiLengthIndicator() {
		return Boolean.getBoolean("belvidor.base24.use_token_ascii_length_indicator");
	}
}
