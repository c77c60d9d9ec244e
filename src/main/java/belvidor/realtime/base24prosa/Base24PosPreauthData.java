/*
 * Lays out a 35-character preauthorization block in one static container shared by all instances.
 * In order, it holds a 3-digit hold value, a 12-character sequence number and a 20-character
 * referral phone.
 */
package belvidor.realtime.base24prosa;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;

public final class Base24PosPreauthData extends StreamMessage {
	public static final class Field {
		public static final String PREAUTH_HOLD = new String("Hold");
		public static final String PREAUTH_SEQ_NR = new String("Seq Nr");
		public static final String REFERRAL_PHONE = new String("Phone");
	}

	/**
	 * Sets no defaults, unlike the auth, invoice and settlement blocks, so every value is left to
	 * the caller.
	 */
	public Base24PosPreauthData() {
		super(MAX_SIZE, stream);
	}

	private static StreamFormatterContainer stream = new StreamFormatterContainer();
	private static final int MAX_SIZE = 35;

	static {
		// The hold field differs from the other two in its first flag (false instead of true) and
		// in using the numeric validator.
		StreamFormatterFieldFixed preauth_hold = new StreamFormatterFieldFixed(Field.PREAUTH_HOLD, Validator.getN(), 3,
				(char) 0x20, false, true);
		StreamFormatterFieldFixed preauth_seq_nr = new StreamFormatterFieldFixed(Field.PREAUTH_SEQ_NR, Validator
				.getAns(), 12, (char) 0x20, true, true);
		StreamFormatterFieldFixed phone_number = new StreamFormatterFieldFixed(Field.REFERRAL_PHONE, Validator.getAns(),
				20, (char) 0x20, true, true);
		// 3 + 12 + 20 = 35 = MAX_SIZE.
		stream.add(preauth_hold);
		stream.add(preauth_seq_nr);
		stream.add(phone_number);
	}

}
