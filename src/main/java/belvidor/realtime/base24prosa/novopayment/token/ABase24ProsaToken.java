package belvidor.realtime.base24prosa.novopayment.token;

import belvidor.realtime.sdk.message.stream.IStreamFormatter;
import belvidor.realtime.sdk.message.stream.StreamMessage;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Base class for token (APSK) which is sent in the 03tx
 *
 */
public abstract class ABase24ProsaToken extends StreamMessage
{
    /**
     * Length in characters that parse methods use to cut or pad a token string; it starts equal to
     * max_len.
     */
    private int size;
    private String token_id;
    
    /**
     * Constructor
     * 
     * @param max_len
     * @param stream
     */
    public ABase24ProsaToken(int max_len, IStreamFormatter stream)
    {
        super(max_len, stream);
        setSize(max_len);
    }
    
    /**
     * parse Token from String
     * @param additional_data_str
     * @return 
     */
    public boolean parseTokenFromString(String additional_data_str) throws XBelvidor
    {
        try
        {
            return parseToken(additional_data_str);
        } 
        catch (Exception ex)
        {
            // Any exception from parseToken, including runtime ones such as a bad number or an
            // index past the end, is wrapped with the token id and the input; the id is null for
            // tokens that never set it.
            throw new XTokenParseFailure(ex, getTokenID(), additional_data_str);
        }
    }
    
    /**
     * Parse
     * @param additional_data_str
     * @return
     * @throws Exception 
     */
    protected abstract boolean parseToken(String additional_data_str) throws Exception;
    
    /**
     * Set token size
     * 
     * @param size 
     */
    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Get token size
     * 
     * @return 
     */
    public int getSize() {
        return size;
    }

    /**
     * Set token ID
     * 
     * @param token_id 
     */
    public void setTokenID(String token_id) {
        this.token_id = token_id;
    }

    /**
     * Get token ID
     * 
     * @return 
     */
    public String getTokenID() {
        return token_id;
    }    
}
