/*
 * Lays out a 9-character batch and shift block as three fixed numeric fields of 3 characters each,
 * held in one static container shared by all instances. The constructor hands that container and
 * MAX_SIZE to StreamMessage and sets the batch and shift numbers to "000".
 */
package belvidor.realtime.base24prosa;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;

public final class Base24PosBatchShiftData extends StreamMessage {
	public static final class Field {
		public static final String BATCH_SEQ_NR = "Seq nr";
		public static final String BATCH_NR = "Batch nr";
		public static final String SHIFT_NR = "Shift nr";
	}

	/**
	 * The sequence number gets no default, unlike the other two fields, and it is the only one
	 * built with an explicit pad and flags.
	 */
	public Base24PosBatchShiftData() {
		super(MAX_SIZE, stream);
		putField(Field.BATCH_NR, "000");
		putField(Field.SHIFT_NR, "000");
	}

	private static StreamFormatterContainer stream = new StreamFormatterContainer();
	private static final int MAX_SIZE = 9;

	static {
		StreamFormatterFieldFixed batch_seq_nr = new StreamFormatterFieldFixed(Field.BATCH_SEQ_NR, Validator.getN(), 3,
				(char) 0x20, false, true);
		StreamFormatterFieldFixed batch_nr = new StreamFormatterFieldFixed(Field.BATCH_NR, Validator.getN(), 3);
		StreamFormatterFieldFixed shift_nr = new StreamFormatterFieldFixed(Field.SHIFT_NR, Validator.getN(), 3);
		// Wire order is sequence, batch, shift; 3 + 3 + 3 = 9 = MAX_SIZE.
		stream.add(batch_seq_nr);
		stream.add(batch_nr);
		stream.add(shift_nr);

	}

}
