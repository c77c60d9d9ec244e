/*
 * Formats a 19-byte terminal record. It holds the owner FIID, logical network and time offset at
 * four characters each, then seven characters of buffer space, all under the getAns validator. One
 * static container holds this layout for every instance.
 */
package belvidor.realtime.base24prosa;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;

public class Base24AtmTerminalData extends StreamMessage
{
	// -------------------------
	// Public constants
	// -------------------------

	public static class Field
	{
		public final static String TERM_OWNER_FIID = "ATM FIID";
		public final static String TERM_LOGICAL_NWK = "ATM Network";
		public final static String TERM_TIME_OFFSET = "ATM Time Offset";
		public final static String BUFFER_SPACE = "Buffer Space";
	}

	// -------------------------
	// Constructors
	// -------------------------

	public Base24AtmTerminalData()
	{
		super(MAX_SIZE, stream);
	}

	// -------------------------
	// Private data
	// -------------------------

	private static StreamFormatterContainer stream = new StreamFormatterContainer();
	/**
	 * 4 + 4 + 4 + 7 = 19, matching the four widths in the static block.
	 */
	private static final int MAX_SIZE = 19;
	static
	{
		StreamFormatterFieldFixed term_owner_fiid = new StreamFormatterFieldFixed(Field.TERM_OWNER_FIID, Validator.getAns(), 4, ' ', true, true);
		StreamFormatterFieldFixed term_logical_nwk = new StreamFormatterFieldFixed(Field.TERM_LOGICAL_NWK, Validator.getAns(), 4, ' ', true, true);
		StreamFormatterFieldFixed term_time_offset = new StreamFormatterFieldFixed(Field.TERM_TIME_OFFSET, Validator.getAns(), 4, ' ', true, true);
		StreamFormatterFieldFixed buffer_space = new StreamFormatterFieldFixed(Field.BUFFER_SPACE, Validator.getAns(), 7, ' ', true, true);

		// Add order fixes byte positions: counting from 1, the time offset occupies bytes 9 to 12
		// and buffer space the last seven.
		stream.add(term_owner_fiid);
		stream.add(term_logical_nwk);
		stream.add(term_time_offset);
		stream.add(buffer_space);
	}

}
