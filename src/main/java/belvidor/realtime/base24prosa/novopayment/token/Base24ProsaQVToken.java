/*
 * Holds the QV token: the common token header followed by 73 characters of fixed-width data
 * fields, all laid out by one static formatter shared across instances. The constructor stamps the
 * ID and the data length that the parent header later sums. parseToken cuts the QV slice out of a
 * string of concatenated tokens, ending it at the next '!' marker, and hands it to fromMsg.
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
public final class Base24ProsaQVToken extends ABase24ProsaToken
{
    /** Data length KIds **/
    private static final int MAX_SIZE = 83;
    /**
     * 73 is the sum of the data widths below (4+15+16+12+1+1+4+16+2+1+1). MAX_SIZE 83 adds ten
     * characters for the header fields, so changing a width means changing both constants.
     */
    private static final String DATA_LENGTH = "73";
    private static final String TOKEN_ID = "QV";
    protected static StreamFormatterContainer stream = new StreamFormatterContainer();
    
    // define stream formatter
    static 
    {
        // Header formatters are added first, so they come before the data fields, which follow in
        // the order they are added.
        Base24ProsaTokenHeader.createHeaderFieldFormatters(stream);
        StreamFormatterFieldFixed company_id = 
            new StreamFormatterFieldFixed(Field.COMP_ID, Validator.getAns(), 4, '0', false, true);
        StreamFormatterFieldFixed telephone_number_one = 
            new StreamFormatterFieldFixed(Field.TEL_NR_ONE, Validator.getAns(), 15, '0', false, true);
        StreamFormatterFieldFixed folio_data = 
            new StreamFormatterFieldFixed(Field.FOLIO_DATA, Validator.getAns(), 16, '0', false, true);
        StreamFormatterFieldFixed telephone_number_two  = 
            new StreamFormatterFieldFixed(Field.TEL_NR_TWO, Validator.getAns(), 12, '0', false, true);
        StreamFormatterFieldFixed region = 
            new StreamFormatterFieldFixed(Field.REGION, Validator.getAns(), 1, '0', false, true);
        StreamFormatterFieldFixed trans  = 
            new StreamFormatterFieldFixed(Field.TRANS, Validator.getAns(), 1, '0', false, true);
        StreamFormatterFieldFixed financial_institue_id  = 
            new StreamFormatterFieldFixed(Field.FIN_INST_ID, Validator.getAns(), 4, '0', false, true);
        StreamFormatterFieldFixed nip  = 
            new StreamFormatterFieldFixed(Field.NIP, Validator.getAns(), 16, '0', false, true);
        StreamFormatterFieldFixed prod_code  = 
            new StreamFormatterFieldFixed(Field.PROD_CODE, Validator.getAns(), 2, '0', false, true);
        StreamFormatterFieldFixed offline_online_indicator  = 
            new StreamFormatterFieldFixed(Field.ONL_OFF_INDIC, Validator.getAns(), 1, '0', false, true);
        StreamFormatterFieldFixed user_fld1  = 
            new StreamFormatterFieldFixed(Field.USR_FLD, Validator.getAns(), 1, '0', false, true);
        
        stream.add(company_id);
        stream.add(telephone_number_one);
        stream.add(folio_data);
        stream.add(telephone_number_two);
        stream.add(region);
        stream.add(trans);
        stream.add(financial_institue_id);
        stream.add(nip);
        stream.add(prod_code);
        stream.add(offline_online_indicator);
        stream.add(user_fld1); 
    }
      
    /**
     * Constructor
     */
    public Base24ProsaQVToken( )
    {
        super(MAX_SIZE, stream);
        setTokenID(TOKEN_ID);
        // TOKEN_ID and DATA_LENGTH are header fields. Base24ProsaParentHeader.processTokens reads
        // DATA_LENGTH back with parseInt, so it must stay a decimal string.
        putField("TOKEN_ID", TOKEN_ID);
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
        String token_def = "! QV";
        if (additional_data_str != null && additional_data_str.contains(token_def))
        {
            // Only the first "! QV" is used; a second QV token in the same string is ignored.
            int qv_token_start_pos = additional_data_str.indexOf(token_def);
            String qv_token_str = additional_data_str.substring(qv_token_start_pos);
            // Searching from index 1 skips the token's own '!', so the result is one less than the
            // position in qv_token_str, hence the +1 below. For "! QV…! 25…" where the QV text is
            // 83 characters long, indexOf returns 82 and the slice covers characters 0 to 83.
            int eye_catcher_index = qv_token_str.substring(1).indexOf("!");
            if (eye_catcher_index > -1)
            {
                qv_token_str = qv_token_str.substring(0, eye_catcher_index+1);
            }
            // With no later '!', the slice runs to the end of the string. In either case
            // Pack.resize is called with getSize() (83) and a space before fromMsg parses the
            // text.
            qv_token_str = Pack.resize(qv_token_str, getSize(),' ',true);
            fromMsg(qv_token_str);
            return true;
        }
        return false;
    }
    
    /**
     * Keys under which each data field is stored and read through putField and getField; the
     * string values are the keys, not the constant names.
     */
    public static final class Field
    {
        public static final String COMP_ID = "COMP-ID";
        public static final String TEL_NR_ONE = "TEL-NR-ONE";
        public static final String FOLIO_DATA = "FOLIO-DATA";
        public static final String TEL_NR_TWO = "TEL-NR-TWO";
        public static final String REGION = "REGION";
        public static final String TRANS = "TRANS";
        public static final String FIN_INST_ID = "FIN-INST-ID";
        public static final String NIP = "NIP";
        public static final String PROD_CODE = "PROD-CODE ";
        public static final String ONL_OFF_INDIC = "ONL-OFF-INDIC";
        public static final String USR_FLD = "USR-FLD";
    }
}
