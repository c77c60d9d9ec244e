/*
 * Defines token B3 as the header followed by one mandatory DATA field checked by the ans
 * validator, declared with length 76 and a fixed length formatter of 80. The constructor sets only
 * the token id, and getTokenType returns "B3".
 */
package belvidor.realtime.base24prosa.novopayment.token;

import belvidor.realtime.base24prosa.StreamFormatterFixedPaddedBase24;
import belvidor.realtime.sdk.message.LengthFormatter;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;

public final class Base24ProsaTokenB3 extends ABase24ProsaVariableToken
{
	/**
	 * 90 leaves 14 characters beyond the 76-character DATA field.
	 */
	private final static int    MAX_SIZE = 90; // all the size of all the stream formatter fields
	private final static String TOKEN_ID = "B3";

	protected static StreamFormatterContainer stream = new StreamFormatterContainer();
	static
	{
		Base24ProsaTokenHeader.createHeaderFieldFormatters(stream);
		StreamFormatterFixedPaddedBase24 data = new StreamFormatterFixedPaddedBase24("DATA", Validator.getAns(), 76, LengthFormatter.getFixed(80), /*mandatory*/ true );
		stream.add(data);
	}
	
	public Base24ProsaTokenB3()
	{
		super(MAX_SIZE, stream);
		setTokenID(TOKEN_ID);
	}
	
	public final static class Field
	{
		public final static String DATA = "DATA";
	}
	
	public String getTokenType()
	{
		return TOKEN_ID;
	}
}
