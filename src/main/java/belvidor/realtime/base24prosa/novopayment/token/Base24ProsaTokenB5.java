package belvidor.realtime.base24prosa.novopayment.token;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.util.convert.Pack;

public final class Base24ProsaTokenB5 extends ABase24ProsaVariableToken
{
	private final static int    MAX_SIZE   = 48; // all the size of all the stream formatter fields
	private final static String TOKEN_ID   = "B5";
	/**
	 * 4+32+1+1 = 38 data characters. Adding the 10 header characters gives MAX_SIZE 48.
	 */
	private final static int    DATA_LENGTH = 38; 

	protected static StreamFormatterContainer stream = new StreamFormatterContainer();
	/**
	 * Field order below is the order in the message. iss-data-length must stay first, ahead of the
	 * data it measures.
	 */
	static
	{
		Base24ProsaTokenHeader.createHeaderFieldFormatters(stream);
		StreamFormatterFieldFixed iss_data_length = new StreamFormatterFieldFixed("iss-data-length", Validator.getAns(), 4, '0', /* pad*/ false, /* pad_left*/ false);
		StreamFormatterFieldFixed iss_auth_data = new StreamFormatterFieldFixed("Iss-Auth-Data", Validator.getAns(), 32);
		StreamFormatterFieldFixed send_crd_blk = new StreamFormatterFieldFixed("Send-Crd-Blk", Validator.getAns(), 1);
		StreamFormatterFieldFixed send_crd_data = new StreamFormatterFieldFixed("Send-Crd-Data", Validator.getAns(), 1);

		stream.add(iss_data_length);
		stream.add(iss_auth_data);
		stream.add(send_crd_blk);
		stream.add(send_crd_data);
	}
	
	/**
	 * This method will return the value `true` if the Java System property
	 * named `belvidor.base24.use_token_ascii_length_indicator' is defined and
	 * it's equal to the string `true'. If the Java System property is not
	 * defined or defined but not the string `true' `false' is returned.
	 *
	 * @return The status of the system property. 
	 */
	private static boolean useTokenAsciiLengthIndicator()
	{
		return Boolean.getBoolean("belvidor.base24.use_token_ascii_length_indicator");
	}
	
	public final static class Field
	{
		public final static String ISS_DATA_LENGTH  = "iss-data-length";
		public final static String ISS_AUTH_DATA    = "Iss-Auth-Data";
		public final static String SEND_CRD_BLK     = "Send-Crd-Blk";
		public final static String SEND_CRD_DATA    = "Send-Crd-Data";
	}
	
	public final static class Constants
	{
		public final static String BLK_N      = "N";
		public final static String BLK_Y      = "Y";
		public final static String CRD_DATA_Y = "Y";
		public final static String CRD_DATA_N = "N";
	}
	
	public Base24ProsaTokenB5()
	{
		super(MAX_SIZE, stream);
		setTokenID(TOKEN_ID);
		
		putField("TOKEN_ID", TOKEN_ID);
		
		// DATA_LENGTH stays 38 because every data field here has a fixed size.
		putField("DATA_LENGTH", String.valueOf(DATA_LENGTH));	
			
	}

	public String getTokenType()
	{
		return TOKEN_ID;
	}

	public static void main(String[] args)
	{
		// Builds a token field by field and prints it.
		Base24ProsaTokenB5 token_b5 = new Base24ProsaTokenB5();
		String issuer_auth_data = "FDFB5BC9CCF14D034131";	
		// The issuer data is first padded to the full 32 characters. Its length is then 32/2 = 16
		// bytes, written as hex "10" and sized to 4 characters with '0'.
		issuer_auth_data = Pack.resize(issuer_auth_data,32,'0',true);
		token_b5.putField(Field.ISS_DATA_LENGTH, Pack.resize(Integer.toHexString(issuer_auth_data.length() / 2), 4, '0', false));
		token_b5.putField(Field.ISS_AUTH_DATA, issuer_auth_data);
		token_b5.putField(Field.SEND_CRD_BLK, Constants.BLK_N);
		token_b5.putField(Field.SEND_CRD_DATA, Constants.CRD_DATA_N);
		System.out.println(token_b5.toString());
	}
}
