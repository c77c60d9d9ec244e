/*
 * Defines a 19-character terminal data block: a 3-digit length indicator followed by four
 * 4-character alphanumeric fields. These hold the owner FIID, logical network, time offset and
 * pseudo terminal id. The layout lives in a static container shared by every instance, and the
 * constructor sets no defaults.
 */
package belvidor.realtime.base24prosa;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;

public final class Base24PosTerminalData extends StreamMessage {
	public static final class Field {
		public static final String LENGTH_INDICATOR = new String("Length Indicator");
		public static final String TERM_OWNER_FIID = new String("FIID");
		public static final String TERM_LOGICAL_NWK = new String("Network");
		public static final String TERM_TIME_OFFSET = new String("Time Offset");
		public static final String PSEUDO_TERM_ID = new String("Pseudo ID");
	}

	public Base24PosTerminalData() {
		super(MAX_SIZE, stream);
	}

	private static StreamFormatterContainer stream = new StreamFormatterContainer();
	private static final int MAX_SIZE = 19;

	static {
		// The length indicator is the only field padded with '0' (0x30) and the only one with a
		// false first flag; the others pad with spaces.
		StreamFormatterFieldFixed length_indicator = new StreamFormatterFieldFixed(Field.LENGTH_INDICATOR, Validator
				.getN(), 3, (char) 0x30, false, true);
		StreamFormatterFieldFixed term_owner_fiid = new StreamFormatterFieldFixed(Field.TERM_OWNER_FIID, Validator
				.getAns(), 4, (char) 0x20, true, true);
		StreamFormatterFieldFixed term_logical_nwk = new StreamFormatterFieldFixed(Field.TERM_LOGICAL_NWK, Validator
				.getAns(), 4, (char) 0x20, true, true);
		StreamFormatterFieldFixed term_time_offset = new StreamFormatterFieldFixed(Field.TERM_TIME_OFFSET, Validator
				.getAns(), 4, (char) 0x20, true, true);
		StreamFormatterFieldFixed pseudo_term_id = new StreamFormatterFieldFixed(Field.PSEUDO_TERM_ID, Validator
				.getAns(), 4, (char) 0x20, true, true);
		// Order here is wire order; 3 + 4 + 4 + 4 + 4 = 19 = MAX_SIZE.
		stream.add(length_indicator);
		stream.add(term_owner_fiid);
		stream.add(term_logical_nwk);
		stream.add(term_time_offset);
		stream.add(pseudo_term_id);

	}

}
