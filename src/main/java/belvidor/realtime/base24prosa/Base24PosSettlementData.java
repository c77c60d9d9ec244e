/*
 * Describes a 12-character settlement block of five fixed alphanumeric fields: services (2),
 * originator (4), destination (4), draft capture flag (1) and settlement flag (1). A static
 * container holds the layout for every instance, and the constructor gives each field a blank
 * default of its own width.
 */
package belvidor.realtime.base24prosa;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;

public final class Base24PosSettlementData extends StreamMessage {
	public static final class Field {
		public static final String SERVICES = new String("Services");
		public static final String ORIGINATOR = new String("Originator");
		public static final String DESTINATION = new String("Destination");
		public static final String DRAFT_CAPTURE_FLAG = new String("Draft Capture");
		public static final String SETTLEMENT_FLAG = new String("Settlement");
	}

	/**
	 * The defaults are all spaces, 2, 4, 4, 1 and 1 characters wide, the same widths as the
	 * layout.
	 */
	public Base24PosSettlementData() {
		super(MAX_SIZE, stream);
		putField(Field.SERVICES, "  ");
		putField(Field.ORIGINATOR, "    ");
		putField(Field.DESTINATION, "    ");
		putField(Field.DRAFT_CAPTURE_FLAG, " ");
		putField(Field.SETTLEMENT_FLAG, " ");
	}

	private static StreamFormatterContainer stream = new StreamFormatterContainer();
	private static final int MAX_SIZE = 12;

	static {
		StreamFormatterFieldFixed services = new StreamFormatterFieldFixed(Field.SERVICES, Validator.getAns(), 2);
		StreamFormatterFieldFixed originator = new StreamFormatterFieldFixed(Field.ORIGINATOR, Validator.getAns(), 4);
		StreamFormatterFieldFixed destination = new StreamFormatterFieldFixed(Field.DESTINATION, Validator.getAns(), 4);
		StreamFormatterFieldFixed draft_capture_flag = new StreamFormatterFieldFixed(Field.DRAFT_CAPTURE_FLAG, Validator
				.getAns(), 1);
		// Only the settlement flag passes an explicit space pad and two true flags; the other four
		// fields use the three-argument constructor.
		StreamFormatterFieldFixed settlement_flag = new StreamFormatterFieldFixed(Field.SETTLEMENT_FLAG, Validator
				.getAns(), 1, (char) 0x20, true, true);
		// Added in wire order; 2 + 4 + 4 + 1 + 1 = 12 = MAX_SIZE.
		stream.add(services);
		stream.add(originator);
		stream.add(destination);
		stream.add(draft_capture_flag);
		stream.add(settlement_flag);

	}

}
