/*
 * Describes a fixed 42-character stream message whose six parts are laid out once, in wire order,
 * in a static container that every instance shares; each instance binds that layout to the size
 * limit.
 */
package belvidor.realtime.base24prosa;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;

/**
 * Field 90 in the BASE24 layout, 42 characters: original message type 4, sequence number
 * (retrieval reference) 12, transaction date 4, transaction time 8, capture date 4 and a filler of
 * 10. Unset fields are filled with '0'.
 */
public final class Base24OriginalDataElements extends StreamMessage
{
	public static final class Field
	{
		public static final String TRAN_TYPE = "Tran Type";
		public static final String SEQ_NR = "Seq Nr";
		public static final String TRAN_DATE = "Tran Date";
		public static final String TRAN_TIME = "Tran Time";
		public static final String DATE_CAPTURE = "Date Capture";
		public static final String FILLER = "Filler";
	}

	public Base24OriginalDataElements()
	{
		// The static stream and MAX_SIZE are set when the class loads, before any constructor
		// runs, so their later place in the file does not matter.
		super(MAX_SIZE, stream);
	}

	private static StreamFormatterContainer stream = new StreamFormatterContainer();
	/**
	 * 4 + 12 + 4 + 8 + 4 + 10 = 42, the sum of the widths below, so changing a width means
	 * changing this too.
	 */
	private static final int MAX_SIZE = 42;

	static
	{
		// The order of these adds is the order on the wire, and each part is '0' padded to its
		// width.
		stream.add(new StreamFormatterFieldFixed(Field.TRAN_TYPE, Validator.getN(), 4, '0', false, true));
		stream.add(new StreamFormatterFieldFixed(Field.SEQ_NR, Validator.getAns(), 12, '0', false, true));
		stream.add(new StreamFormatterFieldFixed(Field.TRAN_DATE, Validator.getAns(), 4, '0', false, true));
		stream.add(new StreamFormatterFieldFixed(Field.TRAN_TIME, Validator.getAns(), 8, '0', true, true));
		stream.add(new StreamFormatterFieldFixed(Field.DATE_CAPTURE, Validator.getAns(), 4, '0', false, true));
		stream.add(new StreamFormatterFieldFixed(Field.FILLER, Validator.getAns(), 10, '0', true, true));
	}
}
