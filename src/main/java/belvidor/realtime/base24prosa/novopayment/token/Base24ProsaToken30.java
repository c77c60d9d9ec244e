/*
 * Defines token 30 as a shared stream of header formatters followed by eight fee and indicator
 * fields, and instances use that stream to format and parse. parseToken finds the token's "! 30"
 * marker in a larger additional-data string and cuts it off at the next "!". It then resizes it to
 * the token size, patches two character positions through processNonCompliantTokenStr, and only
 * then parses it with fromMsg.
 */
package belvidor.realtime.base24prosa.novopayment.token;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Pack;

public final class Base24ProsaToken30 extends ABase24ProsaToken
{
	private final static int MAX_SIZE = 76; // all the size of all the stream formatter fields
	private final static String DATA_LENGTH = "66";
	private final static String TOKEN_ID = "30";

	/**
	 * Built once at class load and shared by every instance; the order of the add calls below sets
	 * the field order after the header.
	 */
	protected static StreamFormatterContainer stream = new StreamFormatterContainer();
	static {
		Base24ProsaTokenHeader.createHeaderFieldFormatters(stream);
		StreamFormatterFieldFixed tran_fee = new StreamFormatterFieldFixed("TRAN-FEE", Validator.getAns(),
				19/* length */, '0', /* pad */ false, /* pad_left */ true);
		StreamFormatterFieldFixed orig_fee = new StreamFormatterFieldFixed("ORIG-FEE", Validator.getAns(),
				19/* length */, '0', /* pad */ false, /* pad_left */ true);
		StreamFormatterFieldFixed rvsl_cde = new StreamFormatterFieldFixed("RVSL-CDE", Validator.getAns(),
				1/* length */, '0', /* pad */ false, /* pad_left */ true);
		StreamFormatterFieldFixed user_fld1 = new StreamFormatterFieldFixed("user_fld1", " "/* pad_string */);
		StreamFormatterFieldFixed flat_fee = new StreamFormatterFieldFixed("FLAT-FEE", Validator.getAns(),
				19/* length */, '0', /* pad */ false, /* pad_left */ true);
		StreamFormatterFieldFixed pcnt_fee = new StreamFormatterFieldFixed("PCNT-FEE", Validator.getAns(), 5/* length */,
				'0', /* pad */ false, /* pad_left */ true);
		StreamFormatterFieldFixed min_max = new StreamFormatterFieldFixed("MIN-MAX", Validator.getAns(), 1/* length */,
				'0', /* pad */ false, /* pad_left */ true);
		StreamFormatterFieldFixed auth_ind = new StreamFormatterFieldFixed("AUTH-IND", Validator.getAns(),
				1/* length */, '0', /* pad */ false, /* pad_left */ true);
		stream.add(tran_fee);
		stream.add(orig_fee);
		stream.add(rvsl_cde);
		stream.add(user_fld1);
		stream.add(flat_fee);
		stream.add(pcnt_fee);
		stream.add(min_max);
		stream.add(auth_ind);
	}

	public final static class Field {
		public final static String TRAN_FEE = "TRAN-FEE";
		public final static String ORIG_FEE = "ORIG-FEE";
		public final static String RVSL_CODE = "RVSL-CDE";
		public final static String FLAT_FEE = "FLAT-FEE";
		public final static String PCNT_FEE = "PCNT-FEE";
		public final static String MIN_MAX = "MIN-MAX";
		public final static String AUTH_IND = "AUTH-IND";
	}

	public Base24ProsaToken30() {
		super(MAX_SIZE, stream);
		setTokenID(TOKEN_ID);

		// Preset so a newly built token already carries its token id and the fixed data length of
		// 66 in its header fields.
		putField("TOKEN_ID", TOKEN_ID);
		putField("DATA_LENGTH", DATA_LENGTH);
	}

	@Override
	protected boolean parseToken(String additional_data_str) throws XBelvidor {
		// The marker includes the space after "!", so "!30" without the space is not matched.
		String token_def = "! " + TOKEN_ID;
		if (additional_data_str != null && additional_data_str.contains(token_def)) {
			// ! 30 <-- note space
			// extract token 30
			int token_def_index = additional_data_str.indexOf(token_def);
			String token_30_str = additional_data_str.substring(token_def_index);

			// remove all remaining tokens
			int eye_catcher_index = token_30_str.substring(1).indexOf("!");
			if (eye_catcher_index > -1)
				token_30_str = token_30_str.substring(0, eye_catcher_index + 1);

			// resize token to correct size
			token_30_str = Pack.resize(token_30_str, getSize(), ' ', true);

			// correct non compliance
			token_30_str = processNonCompliantTokenStr(token_30_str);

			// parse the token
			fromMsg(token_30_str);

			// True only once fromMsg has parsed without throwing; a null input or one without the
			// marker gives false and leaves the fields untouched.
			return true;
		} else {
			return false;
		}
	}

	// ******************************************************************************************************
	// Non-compliance

	protected String processNonCompliantTokenStr(String token_30_str) {

		// position 49 must always hold a space
		if ((token_30_str != null) && (token_30_str.charAt(49) != ' ')) {
			// A shorter non-null string makes charAt throw StringIndexOutOfBoundsException, so
			// callers must pass at least 51 characters.
			token_30_str = token_30_str.substring(0, 49) + " " + token_30_str.substring(50);
		}

		// position 50 must be '0' or '-'; a 'C' becomes '-', anything else '0'
		if ((token_30_str != null) && (token_30_str.charAt(50) != '0') && // positive amount
				(token_30_str.charAt(50) != '-')) { // negative amount
			char replace_char = '0';
			// For example, 'C' at index 50 becomes '-', while 'X' or a space becomes '0'.
			if (token_30_str.charAt(50) == 'C') {
				replace_char = '-';
			}
			token_30_str = token_30_str.substring(0, 50) + replace_char + token_30_str.substring(51);
		}
		// A null input is returned as null, and a string that already complies comes back
		// unchanged.
		return token_30_str;

	}

}
