package belvidor.realtime.base24prosa;

import java.util.Enumeration;
import java.util.Hashtable;

import belvidor.realtime.base24prosa.novopayment.token.Base24ProsaParentHeader;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldVar;
import belvidor.realtime.sdk.message.stream.StreamMessage;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.message.stream.XStreamUnableToExtract;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Token area: a 12-character header token, then the tokens back to back. 12 + 987 gives MAX_SIZE
 * 999.
 */
public class TokenData extends StreamMessage 
{	
	public TokenData()
	{
		super(MAX_SIZE, stream);
	}

	public  String getTokenData(String token_id)
	{
		return (String)token_list.get(token_id);
	}

	public int getNumTokens()
	{
		return token_list.size();
	}

	public  void putTokenData(String token_id, String token_data)
	{
		// Null or empty data is ignored and no entry is kept for it. A repeated id replaces the
		// earlier data. token_data is the whole token, its header first; the header token is
		// built anew for the tokens now held.
		if(token_data == null || token_data.isEmpty())
			return;
		
		token_list.put(token_id, token_data);
		putField(Field.HEADER_TOKEN, null);
	}
	
	protected void unPackTokens(String token_data) throws XStreamBase
	{
		TokenHeader header = new TokenHeader();
		// Each pass takes a 10-character header, then as much data as that header's length says.
		// Trailing text shorter than a header is left unread.
		while(token_data.length() >= 10)
		{
			String header_str = token_data.substring(0,10);
			token_data = token_data.substring(10);
			header.fromMsg(header_str);
			
			String id = header.getField(TokenHeader.Field.TOKEN_ID);
			
			int token_length = Integer.parseInt(header.getField(TokenHeader.Field.LENGTH));
			
			if (token_length < 0 || token_length > token_data.length())
				throw new XStreamUnableToExtract(Transform.getData(token_data), 0, "Token '" + id + "' length " + token_length);
			
			String data = token_data.substring(0, token_length);
			
			// Stored with its header, as putTokenData takes it. If an id repeats, only the last
			// token is kept.
			token_list.put(id, header_str + data);
			
			token_data = token_data.substring(token_length);
			
		}
	}
	
	private int packTokens()
	{
		// With no tokens, TOKEN_DATA is left unset and 0 is returned.
		if(token_list.size() <= 0)
			return 0;
		
		Enumeration e = token_list.keys();
		String data = "";
		// Hashtable keys come in no set order, so the order of tokens on the wire is not kept.
		// Values are written as they stand, each with its own header.
		while(e.hasMoreElements()){
		  String key = (String)e.nextElement();
		  data = data + (String)token_list.get(key);
		}
		
		putField(Field.TOKEN_DATA, data);
		// The count includes the header token itself, so two tokens give 3.
		return token_list.size() +1;
	}
	
	@Override
	public int fromMsg(byte[] data, int offset) throws XStreamBase
	{
		int return_val = super.fromMsg(data, offset);
		unPackTokens(getField(Field.TOKEN_DATA));
		return return_val;
	}
	
	@Override
	public byte[] toMsg() throws XStreamBase
	{
		int nr_tokens = packTokens();
		
		// A header token that is already set is sent unchanged.
		if(isFieldSet(Field.HEADER_TOKEN) == false && nr_tokens > 0)
		{
			// The length covers the token data plus the 12-character header token, so 80
			// characters of tokens give 92.
			int token_length = getField(Field.TOKEN_DATA).length() + 12;
			
			Base24ProsaParentHeader header_token = new Base24ProsaParentHeader();
			header_token.putField(Base24ProsaParentHeader.Field.COUNT, Convert.resize(String.valueOf(nr_tokens), 5, '0', false));
			header_token.putField(Base24ProsaParentHeader.Field.LENGTH, Convert.resize(String.valueOf(token_length), 5, '0', false));
			
			putField(Field.HEADER_TOKEN, Convert.getString(header_token.toMsg()));
		}
		
		return super.toMsg();
	}

	public static class Field {
		public static final String  HEADER_TOKEN = "Header Token";
		public static final String  TOKEN_DATA =  "Token Data";
	}
	
	
	Hashtable token_list = new Hashtable();
	
	private static StreamFormatterContainer	stream	= new StreamFormatterContainer();
	private static final int				MAX_SIZE = 999;	

	static
	{
		StreamFormatterFieldFixed
		header_token	= new StreamFormatterFieldFixed(
										Field.HEADER_TOKEN,
										Validator.getAns(),
										12);
		StreamFormatterFieldVar
		token_data	= new StreamFormatterFieldVar(
										Field.TOKEN_DATA,
										Validator.getNone(), 
										987, 	
										true); 

		stream.add(header_token);
		stream.add(token_data);
	}
}
