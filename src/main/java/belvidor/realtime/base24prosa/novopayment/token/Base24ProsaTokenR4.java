package belvidor.realtime.base24prosa.novopayment.token;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Token R4 carries a 20-character CONTRACT-NUMBER after the shared header fields.
 */
public class Base24ProsaTokenR4 extends ABase24ProsaToken {

    private static final int MAX_SIZE    = 30;
    /**
     * Unlike Q2 and Q6, this is kept as text and put into the header as is. It must equal the
     * CONTRACT-NUMBER width of 20, and MAX_SIZE stays 10 above it.
     */
    private static final String DATA_LENGTH = "20";
    private static final String TOKEN_ID = "R4";
    
    /** See {@link Base24ProsaTokenHeader} for details. */
    protected static StreamFormatterContainer stream = new StreamFormatterContainer();           
    static {
        Base24ProsaTokenHeader.createHeaderFieldFormatters(stream);
        
        /** CONTRACT-NUMBER field formatter. */
        StreamFormatterFieldFixed contract_number = 
            new StreamFormatterFieldFixed("CONTRACT-NUMBER", Validator.getAns(), 20, ' ', false, true);                
        
        stream.add(contract_number);
    }        
        
    // --- Constructors ---
    public Base24ProsaTokenR4() {
        super(MAX_SIZE, stream);
        setTokenID(TOKEN_ID);        
        putField("TOKEN_ID", TOKEN_ID);
        putField("DATA_LENGTH", DATA_LENGTH);
    }

    /**
     * Returns false for null text or text lacking "! R4". Only the first match is used.
     */
    @Override
    protected boolean parseToken(String additional_data_str) throws XBelvidor {

        String token_def = "! " + TOKEN_ID;
        if ((null == additional_data_str) || (!additional_data_str.contains(token_def))) {
            
            // Caller (ABase24ProsaToken) expects false to be returned...
            return (false);
        }
        
        // Get the R4 token start position
        int token_R4_start_pos = additional_data_str.indexOf(token_def);
        
        // Get the relevant R4 token data 
        String token_R4_str = additional_data_str.substring(token_R4_start_pos);
        
        // However we do not know the token's length which means we do bound the token by the 
        // eye catchers. Search for the next eye catcher:
        int eye_catcher_index = token_R4_str.substring(1).indexOf("!");        
        
        // The '!' at offset 0 was skipped in the search, hence the + 1. A '!' inside the contract
        // number would also end the token at that point.
        if (eye_catcher_index > -1) {
            
            // Extract the token by limiting it to before the next eye catcher...
            token_R4_str = token_R4_str.substring(0, eye_catcher_index + 1);
        }
        
        // Guaranteed correct size match...
        token_R4_str = Pack.resize(token_R4_str, getSize(), ' ', true);        
        
        fromMsg(token_R4_str);
        return (true);
    }    

    /** 
     * The streams fields.
     */
    public static final class Field {
        public static final String CONTRACT_NUMBER  = "CONTRACT-NUMBER";
    }    
}
