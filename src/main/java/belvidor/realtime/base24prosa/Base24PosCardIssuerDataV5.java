/*
 * Extends the V4 issuer block with an 8-character interchange response code, giving 11 + 8 = 19
 * characters.
 */
package belvidor.realtime.base24prosa;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;

public class Base24PosCardIssuerDataV5 extends Base24PosCardIssuerDataV4 {

	public static class Field extends Base24PosCardIssuerDataV4.Field {
		public static final String INTERCHG_RSP_CODE = "Rsp Code";
	}

	public Base24PosCardIssuerDataV5() {
		// MAX_SIZE and stream here resolve to this class's hiding fields, 19 and the combined
		// container, not to V4's.
		super(MAX_SIZE, stream);
	}

	protected static StreamFormatterContainer stream = new StreamFormatterContainer();
	protected static int MAX_SIZE = 19;

	static {
		StreamFormatterFieldFixed interchg_rsp_code = new StreamFormatterFieldFixed(Field.INTERCHG_RSP_CODE, Validator
				.getAns(), 8, (char) 0x20, true, true);

		// Java initializes V4 before V5, so V4.stream is already filled when it is nested here. It
		// must be added before the response code to keep V4's fields first.
		stream.add(Base24PosCardIssuerDataV4.stream);
		stream.add(interchg_rsp_code);
	}

}
