/*
 * Defines token B1 as the header followed by a three-character length, a one-character field, a
 * four-character FIID and a variable buffer of up to 442 characters. Setting BUF through putField
 * also recomputes DATA_LENGTH and B1_LENGTH and resizes the token, so the length fields and the
 * size follow the buffer's length.
 */
package belvidor.realtime.base24prosa.novopayment.token;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldVar;

public final class Base24ProsaTokenB1 extends ABase24ProsaVariableToken
{
	private final static int MAX_SIZE = 460; // all the size of all the stream formatter fields
	private final static String TOKEN_ID = "B1";

	protected static StreamFormatterContainer stream = new StreamFormatterContainer();
	static
	{
		Base24ProsaTokenHeader.createHeaderFieldFormatters(stream);
		StreamFormatterFieldFixed length = new StreamFormatterFieldFixed("B1_LENGTH", Validator.getAns(), 3, '0', /* pad*/ false, /* pad_left*/ true );
		StreamFormatterFieldFixed b1_user_fld1 = new StreamFormatterFieldFixed("B1_USER_FLD1", Validator.getAns(), 1 );
		StreamFormatterFieldFixed fiid = new StreamFormatterFieldFixed("FIID", Validator.getAns(), 4, ' ', /* pad*/ false, /* pad_left*/ true );
		StreamFormatterFieldVar     buf = new StreamFormatterFieldVar("BUF", Validator.getAns(), 442, /* include length*/ true);
		
		stream.add(length);
		stream.add(b1_user_fld1);
		stream.add(fiid);
		stream.add(buf);
	}
	
	public final static class Field
	{
		public final static String B1_LENGTH = "B1_LENGTH";
		public final static String B1_USER_FLD1 = "B1_USER_FLD1";
		public final static String FIID = "FIID";
		public final static String BUF = "BUF";
	}

	public Base24ProsaTokenB1()
	{
		super(MAX_SIZE, stream);
		setTokenID(TOKEN_ID);
		
		putField("TOKEN_ID", TOKEN_ID);
	}
	
	@Override
	public void putField(String field_name, String value)
	{
		// field_name must not be null, since equals is called on it.
		if (field_name.equals(Field.BUF))
		{
			int value_length = 0;
			if (value != null) value_length = value.length();
			// The 8 counts the fixed fields B1_LENGTH (3), B1_USER_FLD1 (1) and FIID (4). A
			// 100-character buffer gives DATA_LENGTH "108" and B1_LENGTH "105", and a null buffer
			// gives "8" and "5".
			int token_data_length = 8 + value_length;
			
			// total length of token data (fixed fields B1_LENGTH, B1_USER_FLD1 and FIID plus buffer)
			putField("DATA_LENGTH", String.valueOf(8 + value_length));

			// length of the data following the B1 length field
			putField(Field.B1_LENGTH, String.valueOf(token_data_length-3));	

			// re-size the token
			setSize(Base24ProsaTokenHeader.getSize() + token_data_length);
		}
		
		// The nested putField calls above come through this same override but skip the BUF branch,
		// so they reach this base call directly.
		super.putField(field_name, value);
	}

	public String getTokenType()
	{
		return TOKEN_ID;
	}
}
