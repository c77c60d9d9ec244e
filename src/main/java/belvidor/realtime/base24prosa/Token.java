/*
 * Holds one token as a two-field stream message: a 10-character header followed by the token data.
 * setValues builds the header through a TokenHeader holding the token id and the data's length. It
 * stores that header alongside the data. Encoding and decoding run through the static formatter
 * container shared by every Token.
 */
package belvidor.realtime.base24prosa;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldVar;
import belvidor.realtime.sdk.message.stream.StreamMessage;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.util.Convert;

public class Token extends StreamMessage {	

	public Token(int max_data_length) {
		// The buffer size adds MAX_SIZE, the header's width, to the largest data size the caller
		// expects.
		super(max_data_length + MAX_SIZE, stream);
	}

	public void setValues(String token_id, byte[] data) throws XStreamBase{
		TokenHeader token_header = new TokenHeader();
		token_header.putField(TokenHeader.Field.TOKEN_ID, token_id);
		// The length is the data's byte count as a decimal string, resized to 5 characters with
		// '0'.
		token_header.putField(TokenHeader.Field.LENGTH, Convert.resize(String.valueOf(data.length), 5, '0', false));
		
		// putField takes strings, so both the encoded header and the raw data are converted with
		// Convert.getString.
		putField(Field.HEADER, Convert.getString(token_header.toMsg()));
		putField(Field.DATA, Convert.getString(data));
	}


	/**
	 * Two-character ids, sized to fit TokenHeader's Token ID field.
	 */
	public static class TokenId{
		public static final String _06_PIN_CHANGE = "06";
	    public static final String _B2_EMV_REQUEST_DATA = "B2";
	    public static final String _B3_EMV_DISCRETIONARY_DATA = "B3";
	    public static final String _B4_EMV_STATUS_DATA = "B4";
	    public static final String _B5_EMV_RESPONSE_DATA = "B5";
	    public static final String _B6_EMV_SCRIPT_DATA = "B6";
	    public static final String _C6_VISA_3D_SECURE_DATA = "C6";
	    public static final String _C0_BASE24_POS_RELEASE_5_1_TOKEN = "C0";
		public static final String _BJ_EMV_ISS_SCRIPT_RSLTS = "BJ";
		public static final String _C4_POS_DATA_TOKEN = "C4";
	}
	
	public static class Field {
		public static final String HEADER = "Header";
		public static final String DATA =   "Data";
	}
	
	
	//
	// Protected
	//
	protected static StreamFormatterContainer	stream			= new StreamFormatterContainer();
	private static final int					MAX_SIZE = 10;
	static {
		// The container is filled once, when the class loads. stream is declared first because
		// static initializers run in textual order. The header is 10 characters wide, matching
		// MAX_SIZE, and the data holds up to 500.
		StreamFormatterFieldFixed
		header	= new StreamFormatterFieldFixed	(
										Field.HEADER,
										Validator.getAns(),
										10,
										' ',
										true,
										false);
		StreamFormatterFieldVar
		data	= new StreamFormatterFieldVar	(
										Field.DATA,
										Validator.getNone(), 
										500, 	
										true);

		stream.add(header);
		stream.add(data);
	}
	

}
