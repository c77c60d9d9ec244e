package belvidor.realtime.base24prosa.novopayment.token;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Token Q2 carries a single 2-character MEANS-ACCESS field after the shared header fields.
 */
public class Base24ProsaTokenQ2 extends ABase24ProsaToken {

	/**
	 * MAX_SIZE is DATA_LENGTH plus 10, the same margin Q6 and R4 keep, so change the two together.
	 */
	private static final int MAX_SIZE    = 12;
	private static final int DATA_LENGTH = 2;
	private static final String TOKEN_ID = "Q2";

	/** See {@link Base24ProsaTokenHeader} for details. */
	protected static StreamFormatterContainer stream = new StreamFormatterContainer();			
	static {
	    // Header formatters go in first because the stream lays out fields in the order they are
	    // added.
	    Base24ProsaTokenHeader.createHeaderFieldFormatters(stream);
        
        /** MEANS-ACCESS field formatter. */
        StreamFormatterFieldFixed means_access = 
            new StreamFormatterFieldFixed("MEANS-ACCESS", Validator.getAns(), 2, ' ', false, true);
        
        // MEANS-ACCESS is 2 wide, which matches DATA_LENGTH.
        stream.add(means_access);
    }

    // --- Constructors ---
    public Base24ProsaTokenQ2() {
        super(MAX_SIZE, stream);
        setTokenID(TOKEN_ID);        
        // These are preset so a new token already carries its ID and length before anything is
        // parsed.
        putField("TOKEN_ID", TOKEN_ID);
        putField("DATA_LENGTH", String.valueOf(DATA_LENGTH));
    }

    /**
     * Returns false, leaving the fields alone, when the text is null or has no "! Q2". Only the
     * first occurrence is read.
     */
    @Override
    protected boolean parseToken(String additional_data_str) throws XBelvidor {

        String token_def = "! " + TOKEN_ID;
        if ((null == additional_data_str) || (!additional_data_str.contains(token_def))) {
            
            // Caller (ABase24ProsaToken) expects false to be returned...
            return (false);
        }
        
        // Get the Q2 token start position
        int token_q2_start_pos = additional_data_str.indexOf(token_def);
        
        // Get the relevant Q2 token data 
        String token_q2_str = additional_data_str.substring(token_q2_start_pos);
        
        // However we do not know the token's length which means we do bound the token by the 
        // eye catchers. Search for the next eye catcher:
        int eye_catcher_index = token_q2_str.substring(1).indexOf("!");        
        
        // The search skipped the leading '!', so adding 1 maps the offset back. In "! Q2xx! Q6"
        // the second '!' is at 5 in the shortened string and at 6 here, which gives "! Q2xx". A
        // '!' inside the data also ends the token there.
        if (eye_catcher_index > -1) {
            
            // Extract the token by limiting it to before the next eye catcher...
            token_q2_str = token_q2_str.substring(0, eye_catcher_index + 1);
        }
        
        // Guaranteed correct size match...
        token_q2_str = Pack.resize(token_q2_str, getSize(), ' ', true);        
        
        fromMsg(token_q2_str);
        return (true);
    }
    
	/** 
	 * The streams fields.
	 */
	public static final class Field {
	    public static final String MEANS_ACCESS       = "MEANS-ACCESS";
	}
	
	/**
	 * {@link Field.MEANS_ACCESS} constants.
	 */
	public static final class MeansAccessCodes {
	    
	    /**
	     * Each code is two characters and fills MEANS-ACCESS exactly.
	     */
	    public static final String MANUAL_TRANSACTION = "00";
	    public static final String RECURRING_TRANSACTION = "02";
	    public static final String POS_TRANSACTION = "03";
	    public static final String MOTO_TRANSACTION = "08";
	    public static final String ECOMMERCE_TRANSACTION = "09";
	}
}
