/*
 * Defines token BJ as the header followed by one mandatory 82-character DATA field checked by the
 * ans validator, with a fixed length formatter of 82. The constructor sets only the token id, and
 * getTokenType returns "BJ".
 */
package belvidor.realtime.base24prosa.novopayment.token;

import belvidor.realtime.base24prosa.StreamFormatterFixedPaddedBase24;
import belvidor.realtime.sdk.message.LengthFormatter;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;

public final class Base24ProsaTokenBJ extends ABase24ProsaVariableToken
{
	/**
	 * 92 leaves 10 characters beyond the 82-character DATA field.
	 */
	private final static int    MAX_SIZE = 92; // all the size of all the stream formatter fields
	private final static String TOKEN_ID = "BJ";

	protected static StreamFormatterContainer stream = new StreamFormatterContainer();
	static
	{
		Base24ProsaTokenHeader.createHeaderFieldFormatters(stream);
		StreamFormatterFixedPaddedBase24 data = new StreamFormatterFixedPaddedBase24("DATA", Validator.getAns(), 82, LengthFormatter.getFixed(82), /*mandatory*/ true);
		
		stream.add(data);
	}
	
	public final static class Field
	{
		public final static String DATA = "DATA";
	}
	
	public Base24ProsaTokenBJ()
	{
		super(MAX_SIZE, stream);
		setTokenID(TOKEN_ID);
	}
	
	public String getTokenType()
	{
		return TOKEN_ID;
	}
}
