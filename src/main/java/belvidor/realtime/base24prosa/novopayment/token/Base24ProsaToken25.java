/*
 * Holds token 25: the common token header followed by nine fixed-width data fields totalling 70
 * characters, on one static formatter shared by every instance. The constructor sets the ID and
 * the data length that Base24ProsaParentHeader sums. parseToken pulls the first "! 25" slice out
 * of a concatenated token string, ending at the next '!', before fromMsg fills the fields.
 */
package belvidor.realtime.base24prosa.novopayment.token;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * RQ,RS ##########################
 * ERROR ##########################
 * N/A ---
 */
public final class Base24ProsaToken25 extends ABase24ProsaToken
{
    /** Data length KIds **/
    private static final int MAX_SIZE = 80;
    /**
     * 70 = 19+19+4+1+19+5+1+1+1, the data widths below, and MAX_SIZE 80 adds ten for the header
     * fields. Changing a width means changing both constants.
     */
    private static final String DATA_LENGTH = "70";
    private static final String TOKEN_ID = "25";
    protected static StreamFormatterContainer stream = new StreamFormatterContainer();
    
    // define stream formatter
    static 
    {
        // The header formatters come first, and the data fields follow in the order they are added
        // below.
        Base24ProsaTokenHeader.createHeaderFieldFormatters(stream);
        StreamFormatterFieldFixed tran_fee = 
            new StreamFormatterFieldFixed(Field.TRAN_FEE, Validator.getAns(), 19, ' ', false, true);
        StreamFormatterFieldFixed orig_fee = 
            new StreamFormatterFieldFixed(Field.ORIG_FEE, Validator.getAns(), 19, ' ', false, true);
        StreamFormatterFieldFixed term_sur_profile = 
            new StreamFormatterFieldFixed(Field.TERM_SUR_PROFILE, Validator.getAns(), 4, ' ', false, true);
        // This is the only field here given '0' as its char argument; the rest pass ' '.
        StreamFormatterFieldFixed rvsl_cde = 
            new StreamFormatterFieldFixed(Field.RVSL_CODE, Validator.getAns(), 1, '0', false, true);
        StreamFormatterFieldFixed flat_fee  = 
            new StreamFormatterFieldFixed(Field.FLAT_FEE, Validator.getAns(), 19, ' ', false, true);
        StreamFormatterFieldFixed pcnt_fee  = 
            new StreamFormatterFieldFixed(Field.PCNT_FEE, Validator.getAns(), 5, ' ', false, true);
        StreamFormatterFieldFixed min_max  = 
            new StreamFormatterFieldFixed(Field.MIN_MAX, Validator.getAns(), 1, ' ', false, true);
        StreamFormatterFieldFixed auth_ind  = 
            new StreamFormatterFieldFixed(Field.AUTH_IND, Validator.getAns(), 1, ' ', false, true);
        StreamFormatterFieldFixed user_fld1  = 
            new StreamFormatterFieldFixed(Field.USER_FLD1, Validator.getAns(), 1, ' ', false, true);
        
        stream.add(tran_fee);
        stream.add(orig_fee);
        stream.add(term_sur_profile);
        stream.add(rvsl_cde);
        stream.add(flat_fee);
        stream.add(pcnt_fee);
        stream.add(min_max);
        stream.add(auth_ind);
        stream.add(user_fld1);         
    }
      
    /**
     * Constructor
     */
    public Base24ProsaToken25( )
    {          
        super(MAX_SIZE, stream);
        setTokenID(TOKEN_ID);
        putField("TOKEN_ID", TOKEN_ID);
        // Kept as a decimal string because Base24ProsaParentHeader.processTokens parses
        // DATA_LENGTH with parseInt.
        putField("DATA_LENGTH", DATA_LENGTH);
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
        String token_def = "! 25";
        if (additional_data_str != null && additional_data_str.contains(token_def))
        {
            // Only the first "! 25" occurrence is used; contains was checked, so indexOf never
            // returns -1 here.
            int token_25_start_pos = additional_data_str.indexOf(token_def);
            String token_25_str = additional_data_str.substring(token_25_start_pos);
            // Searching from the second character skips this token's own '!', and the +1 below
            // restores the offset. For an 80-character 25 token followed by "! B2", the search
            // yields 79 and the slice covers characters 0 to 80.
            int eye_catcher_index = token_25_str.substring(1).indexOf("!");
            if (eye_catcher_index > -1)
            {
                token_25_str = token_25_str.substring(0, eye_catcher_index+1);
            }
            // Pack.resize is called with getSize() (80) and a space before fromMsg parses the
            // slice.
            token_25_str = Pack.resize(token_25_str, getSize(),' ',true);
            fromMsg(token_25_str);
            return true;
        }
        return false;
    }
     
    /**
     * Keys for the nine data fields, used with putField and getField; the string values, not the
     * constant names, are what the formatter stores.
     */
    public static final class Field
    {
        public static final String TRAN_FEE = "TRAN-FEE";
        public static final String ORIG_FEE = "ORIG-FEE";
        public static final String TERM_SUR_PROFILE = "TERM-SUR-PROFILE";
        public static final String RVSL_CODE = "RVSL-CDE";
        public static final String FLAT_FEE = "FLAT-FEE";
        public static final String PCNT_FEE = "PCNT-FEE";
        public static final String MIN_MAX = "MIN-MAX";
        public static final String AUTH_IND = "AUTH-IND";
        public static final String USER_FLD1 = "USER-FLD1";           
    }
}
