package belvidor.realtime.base24prosa.novopayment.token;

import belvidor.realtime.sdk.message.stream.IStreamFormatter;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Base class for token (APSK) which is sent in the 03tx
 *
 */
public abstract class ABase24ProsaVariableToken extends ABase24ProsaToken
{
    /**
     * Constructor
     * 
     * @param max_len
     * @param stream 
     */
    public ABase24ProsaVariableToken(int max_len, IStreamFormatter stream)
    {
        super(max_len, stream);
        setSize(max_len);
    }
    
    /**
     * Parse
     * 
     * @param additional_data_str
     * @throws XBelvidor 
     */
    @Override
    protected boolean parseToken(String additional_data_str) throws XBelvidor
    {
        // The id must be two characters, because the length read below assumes a four-character "!
        // XX" prefix.
        String token_def = "! " + getTokenID();
        if (additional_data_str != null && additional_data_str.contains(token_def))
        {
            int token_start_pos = additional_data_str.indexOf(token_def);
            // 5-digit data length follows the 4-char "! XX" prefix
            int token_length = Integer.parseInt(additional_data_str.substring(token_start_pos+4, token_start_pos+4+5));
            // For example, a token at position 3 with length 52 ends at 3 + header size + 52. A
            // length running past the end of the input throws, and parseTokenFromString wraps the
            // error.
            int token_end_pos = token_start_pos + Base24ProsaTokenHeader.getSize() + token_length;
            String token_str = additional_data_str.substring(token_start_pos, token_end_pos);
            fromMsg(token_str);
            return true;
        }
        // False when the input is null or holds no token with this id; only the first match is
        // ever read.
        return false;
    }   
}
