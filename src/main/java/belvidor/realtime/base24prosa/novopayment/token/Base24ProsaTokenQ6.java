package belvidor.realtime.base24prosa.novopayment.token;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Token Q6 carries DEFERRAL, NUMBER-PAYMENTS and TYPE-PLAN, two characters each, after the shared
 * header fields.
 */
public class Base24ProsaTokenQ6 extends ABase24ProsaToken {

    /**
     * MAX_SIZE stays 10 above DATA_LENGTH, as in Q2 and R4.
     */
    private static final int MAX_SIZE    = 16;
    private static final int DATA_LENGTH = 6;
    private static final String TOKEN_ID = "Q6";
    
    /** See {@link Base24ProsaTokenHeader} for details. */
    protected static StreamFormatterContainer stream = new StreamFormatterContainer();           
    static {
        Base24ProsaTokenHeader.createHeaderFieldFormatters(stream);
        
        /** DEFERRAL field formatter. */
        StreamFormatterFieldFixed deferral = 
            new StreamFormatterFieldFixed("DEFERRAL", Validator.getAns(), 2, ' ', false, true);
        
        /** NUMBER-PAYMENTS field formatter. */
        StreamFormatterFieldFixed number_payments = 
        new StreamFormatterFieldFixed("NUMBER-PAYMENTS", Validator.getAns(), 2, ' ', false, true);
        
        /** TYPE-PLAN field formatter. */
        StreamFormatterFieldFixed type_plan = 
        new StreamFormatterFieldFixed("TYPE-PLAN", Validator.getAns(), 2, ' ', false, true);
        
        // The add order is the read order: DEFERRAL, NUMBER-PAYMENTS, TYPE-PLAN. Three 2-character
        // fields give the 6 in DATA_LENGTH, so adding or widening a field means raising both
        // constants.
        stream.add(deferral);
        stream.add(number_payments);
        stream.add(type_plan);
    }        
        
    // --- Constructors ---
    public Base24ProsaTokenQ6() {
        super(MAX_SIZE, stream);
        setTokenID(TOKEN_ID);        
        putField("TOKEN_ID", TOKEN_ID);
        putField("DATA_LENGTH", String.valueOf(DATA_LENGTH));
    }

    /**
     * Gives false when the text is null or lacks "! Q6". If the token appears twice, only the
     * first is parsed.
     */
    @Override
    protected boolean parseToken(String additional_data_str) throws XBelvidor {

        String token_def = "! " + TOKEN_ID;
        if ((null == additional_data_str) || (!additional_data_str.contains(token_def))) {
            
            // Caller (ABase24ProsaToken) expects false to be returned...
            return (false);
        }
        
        // Get the Q6 token start position
        int token_q6_start_pos = additional_data_str.indexOf(token_def);
        
        // Get the relevant Q6 token data 
        String token_q6_str = additional_data_str.substring(token_q6_start_pos);
        
        // However we do not know the token's length which means we do bound the token by the 
        // eye catchers. Search for the next eye catcher:
        int eye_catcher_index = token_q6_str.substring(1).indexOf("!");        
        
        // The offset is one short because the search started after the leading '!'. The + 1
        // restores it, so the cut falls just before the next token's '!'. With no later '!', the
        // rest of the string is kept.
        if (eye_catcher_index > -1) {
            
            // Extract the token by limiting it to before the next eye catcher...
            token_q6_str = token_q6_str.substring(0, eye_catcher_index + 1);
        }
        
        // Guaranteed correct size match...
        token_q6_str = Pack.resize(token_q6_str, getSize(), ' ', true);   
        
        // fromMsg gets exactly getSize() characters, whether the token was cut at the next '!' or
        // ran to the end of the text.
        fromMsg(token_q6_str);
        return (true);
    }    

    /** 
     * The streams fields.
     */
    public static final class Field {
        public static final String DEFERRAL         = "DEFERRAL";
        public static final String NUMBER_PAYMENTS  = "NUMBER-PAYMENTS";
        public static final String TYPE_PLAN        = "TYPE-PLAN";
    }
}
