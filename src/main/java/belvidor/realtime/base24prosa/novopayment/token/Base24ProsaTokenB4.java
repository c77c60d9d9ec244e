/*
 * Defines token B4 as the header followed by nine short fixed fields validated as ans, whose
 * lengths 3+1+1+1+2+6+4+1+1 add up to the 20 in DATA_LENGTH. The constructor presets TOKEN_ID and
 * DATA_LENGTH so that a new instance formats with a complete header. A small main parses a sample
 * string with fromMsg and prints the result.
 */
package belvidor.realtime.base24prosa.novopayment.token;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.XStreamBase;

public final class Base24ProsaTokenB4 extends ABase24ProsaVariableToken
{
	/**
	 * 30 leaves 10 characters beyond the 20 data characters.
	 */
	private final static int    MAX_SIZE = 30; // all the size of all the stream formatter fields
	private final static String TOKEN_ID = "B4";
	/**
	 * Kept as an int and turned into a string when the constructor writes it into the DATA_LENGTH
	 * header field.
	 */
	private final static int DATA_LENGTH = 20;

	protected static StreamFormatterContainer stream = new StreamFormatterContainer();
	static
	{
		Base24ProsaTokenHeader.createHeaderFieldFormatters(stream);
		StreamFormatterFieldFixed entry_mode = new StreamFormatterFieldFixed("entry-mode", Validator.getAns(), 3);
		StreamFormatterFieldFixed entry_capability = new StreamFormatterFieldFixed("entry-capability", Validator.getAns(), 1);
		StreamFormatterFieldFixed emv_stat = new StreamFormatterFieldFixed("emv-stat", Validator.getAns(), 1);
		StreamFormatterFieldFixed data_suspect = new StreamFormatterFieldFixed("data-suspect", Validator.getAns(), 1);
		StreamFormatterFieldFixed pan_seq_number = new StreamFormatterFieldFixed("pan-seq-number", Validator.getAns(), 2);
		StreamFormatterFieldFixed dev_info = new StreamFormatterFieldFixed("dev-info", Validator.getAns(), 6);
		StreamFormatterFieldFixed rsn_code = new StreamFormatterFieldFixed("rsn-code", Validator.getAns(), 4);
		StreamFormatterFieldFixed arqc_vrfy = new StreamFormatterFieldFixed("arqc-vrfy", Validator.getAns(), 1);
		StreamFormatterFieldFixed iso_rc = new StreamFormatterFieldFixed("iso-rc", Validator.getAns(), 1);
		
		// The add order is the layout order, so moving a line shifts the position of every later
		// field.
		stream.add(entry_mode);
		stream.add(entry_capability);
		stream.add(emv_stat);
		stream.add(data_suspect);
		stream.add(pan_seq_number);
		stream.add(dev_info);
		stream.add(rsn_code);
		stream.add(arqc_vrfy);
		stream.add(iso_rc);
	}
	
	public final static class Field
	{
		public final static String ENTRY_MODE = "entry-mode";
		public final static String ENTRY_CAPABILITY = "entry-capability";
		public final static String EMV_STAT = "emv-stat";
		public final static String DATA_SUSPECT = "data-suspect";
		public final static String PAN_SEQ_NUMBER = "pan-seq-number";
		public final static String DEV_INFO = "dev-info";
		public final static String RSN_CODE = "rsn-code";
		public final static String ARQC_VRFY = "arqc-vrfy";
		public final static String ISO_RC = "iso-rc";
	}
	
	/**
	 * Two one-character codes, the same width as the arqc-vrfy field.
	 */
	public final static class Constants
	{
		public final static String ARQC_SUCCESS = "4";
		public final static String ARQC_FAILED  = "3";
	}
	
	public Base24ProsaTokenB4()
	{
		super(MAX_SIZE, stream);
		setTokenID(TOKEN_ID);
		
		putField("TOKEN_ID", TOKEN_ID);
		putField("DATA_LENGTH", String.valueOf(DATA_LENGTH));
	}

	public String getTokenType()
	{
		return TOKEN_ID;
	}

	// ************************ Small main for testing ******************************
	public static void main(String[] args)
	{
		// The literal carries the "! B4" header as well as the data, because the stream begins
		// with the header formatters.
		String data = "! B400020 071510001E0000    0 ";
		Base24ProsaTokenB4 b = new Base24ProsaTokenB4();
		try
		{
			b.fromMsg(data);
			System.out.println(b.toString());
		}
		catch (XStreamBase e)
		{
			// Parse errors surface as XStreamBase and are only printed, so main still ends
			// normally.
			e.printStackTrace();
		}
	}
}
