/*
 * Formats a 32-byte echo record holding a retrieval reference number, transaction time and date,
 * capture date and processing code. The static block builds the layout into a class-wide container
 * before any constructor can run. Each instance passes that container with the size to
 * StreamMessage.
 */
package belvidor.realtime.base24prosa;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;

public final class Base24EchoData extends StreamMessage
{
	// -------------------------
	// Public constants
	// -------------------------

	public static final class Field
	{
		public static final String RETRIEVAL_REF_NR = new String("RRN");
		public static final String TRAN_TIME = new String("Tran Time");
		public static final String TRAN_DATE = new String("Tran Date");
		public static final String DATE_CAPTURE = new String("Date Capture");
		public static final String PROCESSING_CODE = new String("Processing Code");
	}

	// -------------------------
	// Private data
	// -------------------------

	private static StreamFormatterContainer stream = new StreamFormatterContainer();
	/**
	 * 12 + 6 + 4 + 4 + 6 = 32, the widths of the five fields below.
	 */
	private static final int MAX_SIZE = 32;

	static
	{
		// Only the reference number uses the getAns validator; the time, both dates and the
		// processing code use getN.
		StreamFormatterFieldFixed retrieval_ref_nr = new StreamFormatterFieldFixed(Field.RETRIEVAL_REF_NR, Validator.getAns(), 12, ' ', true, true);
		StreamFormatterFieldFixed tran_time = new StreamFormatterFieldFixed(Field.TRAN_TIME, Validator.getN(), 6, ' ', false, true);
		StreamFormatterFieldFixed tran_date = new StreamFormatterFieldFixed(Field.TRAN_DATE, Validator.getN(), 4, ' ', false, true);
		StreamFormatterFieldFixed date_capture = new StreamFormatterFieldFixed(Field.DATE_CAPTURE, Validator.getN(), 4, ' ', true, true);
		StreamFormatterFieldFixed processing_code = new StreamFormatterFieldFixed(Field.PROCESSING_CODE, Validator.getN(), 6, ' ', true, true);

		// Add order is byte order: the reference number fills bytes 1 to 12 and the processing
		// code fills the last six.
		stream.add(retrieval_ref_nr);
		stream.add(tran_time);
		stream.add(tran_date);
		stream.add(date_capture);
		stream.add(processing_code);
	}

	// -------------------------
	// Constructors
	// -------------------------

	public Base24EchoData()
	{
		super(MAX_SIZE, stream);
	}
}
