/*
 * Defines token B2 as the header followed by one mandatory 158-character DATA field with a fixed
 * length formatter and no content validator. Unlike B1 and B4, the constructor sets only the token
 * id, not the TOKEN_ID and DATA_LENGTH fields.
 */
package belvidor.realtime.base24prosa.novopayment.token;

import belvidor.realtime.base24prosa.StreamFormatterFixedPaddedBase24;
import belvidor.realtime.sdk.message.LengthFormatter;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;

public final class Base24ProsaTokenB2 extends ABase24ProsaVariableToken
{
	/**
	 * 168 leaves 10 characters beyond the 158-character DATA field.
	 */
	private final static int MAX_SIZE = 168; // all the size of all the stream formatter fields
	private final static String TOKEN_ID = "B2";
	
	protected static StreamFormatterContainer stream = new StreamFormatterContainer();
	static
	{
		Base24ProsaTokenHeader.createHeaderFieldFormatters(stream);
		StreamFormatterFixedPaddedBase24 data = new StreamFormatterFixedPaddedBase24("DATA", Validator.getNone(), 158, LengthFormatter.getFixed(158), /*mandatory*/ true );
	
		stream.add(data);
	}
	
	public final static class Field
	{
		public final static String DATA = "DATA";
	}
	
	public Base24ProsaTokenB2()
	{
		super(MAX_SIZE, stream);
		setTokenID(TOKEN_ID);
	}
	
	public String getTokenType()
	{
		return TOKEN_ID;
	}
}
