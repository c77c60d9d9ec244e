/*
 * Holds token 04: the common token header followed by six fixed-width data fields totalling 20
 * characters, on a static formatter shared by every instance. The constructor stamps the ID and
 * the data length. parseToken extracts the "! 04" slice from a concatenated token string the same
 * way the other fixed tokens here do, ending it at the next '!'.
 */
package belvidor.realtime.base24prosa.novopayment.token;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 *
 * Biller Status Errros
 * 
 */
public class Base24ProsaToken04 extends ABase24ProsaToken
{

    /** Data length KIds **/
    private static final int MAX_SIZE = 30;
    /**
     * 20 = 1+11+1+5+1+1, the widths below, and MAX_SIZE 30 leaves ten for the header fields. It is
     * kept as an int, so the constructor converts it with String.valueOf.
     */
    private static final int DATA_LENGTH = 20;
    private static final String TOKEN_ID = "04";
    protected static StreamFormatterContainer stream = new StreamFormatterContainer();
    
    /**
     * These two constants are the char and flag arguments for every data field below, so changing
     * either one alters all six fields at once.
     */
    private static final char DEFAULT_EXTENSION_VALUE = ' ';
    private static final boolean PAD_DATA = true;
    
    // define stream formatter
    static 
    {
        // The header formatters go in first, so the data fields follow them in the order they are
        // added.
        Base24ProsaTokenHeader.createHeaderFieldFormatters(stream);
        StreamFormatterFieldFixed flag_error = 
            new StreamFormatterFieldFixed(Field.FLAG_ERROR, Validator.getAns(),1,DEFAULT_EXTENSION_VALUE,false,PAD_DATA);
        StreamFormatterFieldFixed routing_group = 
            new StreamFormatterFieldFixed(Field.ROUTING_GROUP, Validator.getAns(),11,DEFAULT_EXTENSION_VALUE,false,PAD_DATA);
        StreamFormatterFieldFixed check_verification_flag = 
            new StreamFormatterFieldFixed(Field.CHECK_VERIFICATION_FLAG, Validator.getAns(),1,DEFAULT_EXTENSION_VALUE,false,PAD_DATA);
        StreamFormatterFieldFixed city_extension = 
            new StreamFormatterFieldFixed(Field.CITY_EXTENSION, Validator.getAns(),5,DEFAULT_EXTENSION_VALUE,false,PAD_DATA);
        StreamFormatterFieldFixed flag_trackData = 
            new StreamFormatterFieldFixed(Field.FLAG_TRACKDATA, Validator.getAns(),1,DEFAULT_EXTENSION_VALUE,false,PAD_DATA);
        StreamFormatterFieldFixed flag_accumulation_uses = 
            new StreamFormatterFieldFixed(Field.FLAG_ACCUMULATION_USES, Validator.getAns(),1,DEFAULT_EXTENSION_VALUE,false,PAD_DATA);
        
        stream.add(flag_error);
        stream.add(routing_group);
        stream.add(check_verification_flag);
        stream.add(city_extension);
        stream.add(flag_trackData);
        stream.add(flag_accumulation_uses);            
    }

    /**
     * Constructor
     */
    public Base24ProsaToken04()
    {        
        super(MAX_SIZE, stream);
        setTokenID(TOKEN_ID);
        putField("TOKEN_ID", TOKEN_ID);
        // DATA_LENGTH must be a decimal string because Base24ProsaParentHeader.processTokens reads
        // it back with parseInt.
        putField("DATA_LENGTH", String.valueOf(DATA_LENGTH));
    }

    /**
     * Parse
     * 
     * @param additional_data_str
     * @return
     * @throws XBelvidor
     */
    @Override
    protected boolean parseToken(String additional_data_str) throws XBelvidor
    {
        String token_def = "! 04";
        if (additional_data_str != null && additional_data_str.contains(token_def))
        {
            // Only the first "! 04" occurrence is used; contains was already checked, so indexOf
            // cannot return -1 here.
            int token_04_start_pos = additional_data_str.indexOf(token_def);
            String token_04_str = additional_data_str.substring(token_04_start_pos);
            // The search starts after the leading '!', and the +1 below turns the index back into
            // a position in token_04_str. The slice therefore stops just before the next token's
            // '!', or keeps the rest of the string when there is none.
            int eye_catcher_index = token_04_str.substring(1).indexOf("!");
            if (eye_catcher_index > -1)
            {
                token_04_str = token_04_str.substring(0, eye_catcher_index+1);
            }
            // Pack.resize is called with getSize() (30) and a space before fromMsg parses the
            // slice.
            token_04_str = Pack.resize(token_04_str, getSize(),' ',true);
            fromMsg(token_04_str);
            return true;
        }
        return false;
    }
    
        /**
         * Keys for the six data fields, used with putField and getField.
         */
        public static final class Field
    {
        public static final String FLAG_ERROR = "FLAG-ERROR";
        public static final String ROUTING_GROUP = "ROUTING-GROUP";
        public static final String CHECK_VERIFICATION_FLAG = "CHECK-VERIFICATION-FLAG";
        public static final String CITY_EXTENSION = "CITY-EXTENSION";
        public static final String FLAG_TRACKDATA = "FLAG-TRACKDATA";
        public static final String FLAG_ACCUMULATION_USES = "FLAG-ACCUMULATION-USES";
    }
}
