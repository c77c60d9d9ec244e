/*
 * Encodes the 10-character header that precedes each token. Its fields, in the order they are
 * added to the shared static container, are: the eye catcher, a one-character user field, the
 * two-character token id, a 5-character length checked by Validator.getN() and a second user
 * field. toMsg fills both user fields itself, so callers set only the id and the length.
 */
package belvidor.realtime.base24prosa;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;
import belvidor.realtime.sdk.message.stream.XStreamBase;

public class TokenHeader extends StreamMessage {	

	public TokenHeader() {
		super(MAX_SIZE, stream);
	}
	
	@Override
	public byte[] toMsg() throws XStreamBase
	{
		// Both user fields are set to a space on every call, overwriting any value put earlier.
		putField(Field.USER_FLD1, " ");
		putField(Field.USER_FLD2, " ");
		return super.toMsg();
	}

	public static class Field {
		public static final String	EYE_CATCHER =	"Eye Catcher";
		public static final String	USER_FLD1 =		"User-Fld1";
		public static final String	TOKEN_ID = 		"Token ID";
		public static final String	LENGTH =  		"Length";
		public static final String	USER_FLD2 =		"User-Fld2";
	}
	
	public static final String EYE_CATCHER = "!";
	
	private static StreamFormatterContainer	stream	= new StreamFormatterContainer();
	/**
	 * The five field widths add up to this size: 1 + 1 + 2 + 5 + 1 = 10.
	 */
	private static final int				MAX_SIZE = 10;	
	static {
		StreamFormatterFieldFixed
			eye_catcher	= 	new StreamFormatterFieldFixed(
												Field.EYE_CATCHER,
												EYE_CATCHER),
												
			user_fld1	= 	new StreamFormatterFieldFixed(
												Field.USER_FLD1,
												Validator.getAns(),
												1,
												' ',
												true,
												false),
												
			token_id	= 	new StreamFormatterFieldFixed( 
												Field.TOKEN_ID,			
												Validator.getAns(), 
												2), 			
			length =			new StreamFormatterFieldFixed(
												Field.LENGTH,
												Validator.getN(),
												5),
			user_fld2	= 	new StreamFormatterFieldFixed(
												Field.USER_FLD2,			
												Validator.getAns(), 
												1,
												' ',
												true,
												false);
			
		stream.add(eye_catcher);
		stream.add(user_fld1);
		stream.add(token_id);
		stream.add(length);
		stream.add(user_fld2);
	}


}
