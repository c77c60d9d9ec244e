package belvidor.realtime.base24prosa;

import belvidor.realtime.sdk.message.FieldFormatter;
import belvidor.realtime.sdk.message.LengthFormatter;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.bitmap.Formatter;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * EMV request data, the body of token B2, as a hex-bitmapped message in the layout of
 * EmvDiscretionaryData: a 2-byte bitmap, bits 1 to 13 fixed and '0' filled, bits 14 and 15 never
 * on the wire, and bit 16 up to 32 bytes of hex behind a 4-character byte count, 158 characters in
 * all.
 */
public class EmvRequestData extends Base24EmvBitmapMessage {

	public static class Bit {
		public static final int _02_CID_DATA = 2;
		public static final int _03_TVR = 3;
		public static final int _04_APPL_CRYPT = 4;
		public static final int _05_AMT_AUTH_BIN = 5;
		public static final int _06_AMT_OTHER_BIN = 6;
		public static final int _07_APPL_INT_PROFILE = 7;
		public static final int _08_APPL_TRANS_COUNT = 8;
		public static final int _09_TERM_CTRY_CODE = 9;
		public static final int _10_TRAN_CRNCY_CODE = 10;
		public static final int _11_TRAN_DATE = 11;
		public static final int _12_TRAN_TYPE = 12;
		public static final int _13_UNPRED_NUM = 13;
		public static final int _16_ISSUER_APP_DATA = 16;
	}

	// Widths of bits 1 to 13.
	private static final int[] WIDTHS = { 4, 2, 10, 16, 12, 12, 4, 4, 3, 3, 6, 2, 8 };

	private static Formatter[] formatters = new Formatter[17];
	static {
		formatters[0] = new Formatter(LengthFormatter.getNone(), FieldFormatter.getBitmap(FieldFormatter.getHex(), 2, false), Validator.getNone());

		for (int bit = 1; bit <= WIDTHS.length; bit++)
			formatters[bit] = new Formatter(LengthFormatter.getFixed(WIDTHS[bit - 1]), FieldFormatter.getPad(FieldFormatter.getNone(), WIDTHS[bit - 1],
					(byte) 0x30, true, WIDTHS[bit - 1]), Validator.getAns());

		formatters[16] = new Formatter(new LengthFormatterHexData(LengthFormatter.getVar(4, 32)), new FieldFormatterBase24TokenPad(FieldFormatter
				.getNone(), 64, (byte) 0x30, true, 4), Validator.getAns());
	}

	private static final int MAX_SIZE = 158;

	public EmvRequestData() {
		super(formatters, MAX_SIZE);
	}

	/**
	 * Wraps the bitmapped body in a "B2" token.
	 */
	public byte[] toMsg() throws XBelvidor {
		Token token = new Token(MAX_SIZE);
		token.setValues(Token.TokenId._B2_EMV_REQUEST_DATA, super.toMsg());
		return token.toMsg();
	}
}
