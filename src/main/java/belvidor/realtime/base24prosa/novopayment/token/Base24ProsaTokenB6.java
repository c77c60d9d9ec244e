package belvidor.realtime.base24prosa.novopayment.token;

import belvidor.realtime.base24prosa.LengthFormatterHexData;
import belvidor.realtime.base24prosa.StreamFormatterFixedPaddedBase24;
import belvidor.realtime.sdk.message.LengthFormatter;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;

public final class Base24ProsaTokenB6 extends ABase24ProsaVariableToken
{
	/**
	 * 270 is 10 header + a 4-character length prefix + up to 256 characters of script data.
	 */
	private final static int MAX_SIZE = 270; // all the size of all the stream formatter fields
	private final static String TOKEN_ID = "B6";
	
	protected static StreamFormatterContainer stream = new StreamFormatterContainer();
	static
	{
		Base24ProsaTokenHeader.createHeaderFieldFormatters(stream);
		
		StreamFormatterFixedPaddedBase24 iss_script_data = null;
		
		// The property is read once, when the class loads, so all B6 tokens share one prefix
		// format and a later change has no effect. When it is set, plain getVar(4, 256) is used;
		// otherwise that formatter is wrapped in LengthFormatterHexData.
		if (useTokenAsciiLengthIndicator())
		{
			iss_script_data = new StreamFormatterFixedPaddedBase24("Iss-Script-Data", 
				Validator.getAns(), 256, LengthFormatter.getVar(4, 256), /*mandatory*/ true);
		}
		else
		{
			iss_script_data = new StreamFormatterFixedPaddedBase24("Iss-Script-Data", 
				Validator.getAns(), 256, new LengthFormatterHexData(LengthFormatter.getVar(4, 256)), 
				/*mandatory*/ true);
		}
		
		stream.add(iss_script_data);
	}
	
	/**
	 * This method will return the value <code>true</code> if the Java System
	 * property named <code>belvidor.base24.use_token_ascii_length_indicator
	 * </code> is defined and it's equal to the string <code>true</code>. If the 
	 * Java System property is not defined or defined but not the string 
	 * <code>true</code> <code>false</code> is returned.
	 *
	 * @return The status of the system property. 
	 */
	private static boolean useTokenAsciiLengthIndicator()
	{
		// Boolean.getBoolean ignores case, so "TRUE" also enables the property. An unset property
		// gives false.
		return Boolean.getBoolean("belvidor.base24.use_token_ascii_length_indicator");
	}

	public final static class Field
	{
		public final static String ISS_SCRIPT_DATA = "Iss-Script-Data";
	}
	
	public Base24ProsaTokenB6()
	{
		// Only the token ID is set here. The constructor puts no header fields.
		super(MAX_SIZE, stream);
		setTokenID(TOKEN_ID);
	}
	
	public String getTokenType()
	{
		return TOKEN_ID;
	}
}
