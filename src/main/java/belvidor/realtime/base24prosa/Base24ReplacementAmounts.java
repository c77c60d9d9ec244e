/*
 * Holds a 42-character block of replacement amounts. It starts with 12-digit actual transaction
 * and settlement amounts, then a 1-character sign and 8-digit fee for the transaction, and the
 * same pair for settlement. The static container fixes that order for all instances. The
 * constructor seeds every field: numeric ones through Pack.resize with '0' as pad, signs with "0".
 */
package belvidor.realtime.base24prosa;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;
import belvidor.realtime.sdk.util.convert.Pack;

public final class Base24ReplacementAmounts extends StreamMessage {
	public static final class Field {
		public static final String ACTUAL_TRAN_AMOUNT = "actual amt";
		public static final String SETTLE_AMOUNT = "settle amt";
		public static final String TRAN_FEE_SIGN = "tran fee sign";
		public static final String TRAN_FEE = "tran fee";
		public static final String SETTLE_FEE_SIGN = "settle fee sign";
		public static final String SETTLE_FEE = "settle fee";
	}

	public Base24ReplacementAmounts() {
		super(MAX_SIZE, stream);
		// Pack.resize gets an empty string, the field width and '0' (0x30). The width passed
		// matches the layout: 12 for amounts, 8 for fees.
		putField(Field.ACTUAL_TRAN_AMOUNT, Pack.resize("", 12, (char) 0x30, false));
		putField(Field.SETTLE_AMOUNT, Pack.resize("", 12, (char) 0x30, false));
		// Signs are single alphanumeric characters, and their default is "0" rather than a space.
		putField(Field.TRAN_FEE_SIGN, "0");
		putField(Field.TRAN_FEE, Pack.resize("", 8, (char) 0x30, false));
		putField(Field.SETTLE_FEE_SIGN, "0");
		putField(Field.SETTLE_FEE, Pack.resize("", 8, (char) 0x30, false));
	}

	private static StreamFormatterContainer stream = new StreamFormatterContainer();
	private static final int MAX_SIZE = 42;

	static {
		// The layout pads with spaces (0x20), while the constructor defaults use '0'.
		StreamFormatterFieldFixed actual_tran_amount = new StreamFormatterFieldFixed(Field.ACTUAL_TRAN_AMOUNT, Validator
				.getN(), 12, (char) 0x20, true, true);
		StreamFormatterFieldFixed settle_amount = new StreamFormatterFieldFixed(Field.SETTLE_AMOUNT, Validator.getN(),
				12, (char) 0x20, true, true);
		StreamFormatterFieldFixed tran_fee_sign = new StreamFormatterFieldFixed(Field.TRAN_FEE_SIGN, Validator.getAns(),
				1, (char) 0x20, true, true);
		StreamFormatterFieldFixed tran_fee = new StreamFormatterFieldFixed(Field.TRAN_FEE, Validator.getN(), 8,
				(char) 0x20, true, true);
		StreamFormatterFieldFixed settle_fee_sign = new StreamFormatterFieldFixed(Field.SETTLE_FEE_SIGN, Validator
				.getAns(), 1, (char) 0x20, true, true);
		StreamFormatterFieldFixed settle_fee = new StreamFormatterFieldFixed(Field.SETTLE_FEE, Validator.getN(), 8,
				(char) 0x20, true, true);
		// In each pair the sign precedes its fee: 12 + 12 + 1 + 8 + 1 + 8 = 42 = MAX_SIZE.
		stream.add(actual_tran_amount);
		stream.add(settle_amount);
		stream.add(tran_fee_sign);
		stream.add(tran_fee);
		stream.add(settle_fee_sign);
		stream.add(settle_fee);

	}

}
