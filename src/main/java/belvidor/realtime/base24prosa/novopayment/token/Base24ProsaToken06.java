/*
 * Holds token 06: the common token header plus six data fields totalling 52 characters, on a
 * static formatter shared by all instances. Construction stamps the ID and the data length.
 * parseToken finds the first "! 06" in a concatenated token string, cuts it at the next '!' and
 * feeds it to fromMsg. A main method runs fromMsg on a fixed sample string and prints the result.
 */
package belvidor.realtime.base24prosa.novopayment.token;

import java.util.logging.Level;
import java.util.logging.Logger;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 *
 * Biller PIN  propagation token
 * 
 */
public final class Base24ProsaToken06 extends ABase24ProsaToken {
    
    /**
     * Data length KIds
     * 
     */
    private static final int MAX_SIZE = 62;
    /**
     * 52 = 1+16+1+2+16+16 from the field widths below, and MAX_SIZE 62 leaves ten for the header
     * fields. It is converted with String.valueOf in the constructor.
     */
    private static final int DATA_LENGTH = 52;
    private static final String TOKEN_ID = "06";
    protected static StreamFormatterContainer stream = new StreamFormatterContainer();
    
    private static final char DEFAULT_EXTENSION_VALUE = ' ';
    private static final boolean PAD_DATA = true;
    
    // define stream formatter
    static 
    {
        Base24ProsaTokenHeader.createHeaderFieldFormatters(stream);
        StreamFormatterFieldFixed new_pin_frmt = 
            new StreamFormatterFieldFixed(Field.NEW_PIN_FRMT, Validator.getAns(),1,DEFAULT_EXTENSION_VALUE,false,PAD_DATA);
        StreamFormatterFieldFixed new_pin_offset = 
            new StreamFormatterFieldFixed(Field.NEW_PIN_OFFSET, Validator.getAns(),16,DEFAULT_EXTENSION_VALUE,false,PAD_DATA);
        StreamFormatterFieldFixed pin_cnt = 
            new StreamFormatterFieldFixed(Field.PIN_CNT, Validator.getAns(),1,DEFAULT_EXTENSION_VALUE,false,PAD_DATA);
        // Unlike every other data field in this token, this one passes true as the fifth argument.
        StreamFormatterFieldFixed new_pin_size = 
            new StreamFormatterFieldFixed(Field.NEW_PIN_SIZE, Validator.getAns(),2,DEFAULT_EXTENSION_VALUE,true,PAD_DATA);
        StreamFormatterFieldFixed new_pin = 
            new StreamFormatterFieldFixed(Field.NEW_PIN, Validator.getAns(),16,DEFAULT_EXTENSION_VALUE,false,PAD_DATA);
        StreamFormatterFieldFixed new_pin_2 = 
            new StreamFormatterFieldFixed(Field.NEW_PIN_2, Validator.getAns(),16,DEFAULT_EXTENSION_VALUE,false,PAD_DATA);
        
        // The order of these add calls is the field order after the header fields added above.
        stream.add(new_pin_frmt);
        stream.add(new_pin_offset);
        stream.add(pin_cnt);
        stream.add(new_pin_size);
        stream.add(new_pin);
        stream.add(new_pin_2);           
    }
    
    public static final class Field
    {
        public static final String NEW_PIN_FRMT = "NEW-PIN-FRMT";
        public static final String NEW_PIN_OFFSET = "NEW-PIN-OFFSET";
        public static final String PIN_CNT = "PIN-CNT";
        public static final String NEW_PIN_SIZE = "NEW-PIN-SIZE";
        public static final String NEW_PIN = "NEW-PIN";
        public static final String NEW_PIN_2 = "NEW-PIN-2";
    }

    // Constructor
    public Base24ProsaToken06()
    {        
        super(MAX_SIZE, stream);
        setTokenID(TOKEN_ID);
        // DATA_LENGTH goes in as a decimal string because Base24ProsaParentHeader.processTokens
        // parses it with parseInt when it builds the parent header's total length.
        putField("TOKEN_ID", TOKEN_ID);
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
        String token_def = "! 06";
        if (additional_data_str != null && additional_data_str.contains(token_def))
        {
            // Only the first match counts; contains was checked, so the index is never -1.
            int token_06_start_pos = additional_data_str.indexOf(token_def);
            String token_06_str = additional_data_str.substring(token_06_start_pos);
            // indexOf runs from past the leading '!', so the +1 below maps it back into
            // token_06_str. The slice ends just before the next '!', or runs to the end when there
            // is none.
            int eye_catcher_index = token_06_str.substring(1).indexOf("!");
            if (eye_catcher_index > -1)
            {
                token_06_str = token_06_str.substring(0, eye_catcher_index+1);
            }
            // Pack.resize is called with getSize() (62) and a space before fromMsg parses the
            // slice.
            token_06_str = Pack.resize(token_06_str, getSize(),' ',true);
            fromMsg(token_06_str);
            return true;
        }
        return false;
    }
    
    /**
     * Calls fromMsg directly on the whole sample, without parseToken's slicing, so the text after
     * the first token is passed to the formatter as well. An XStreamBase thrown while parsing is
     * logged at SEVERE rather than rethrown.
     */
    public static void main(String[] args)
    {
        Base24ProsaToken06 t = new Base24ProsaToken06();
        
        String data = "! 0600052 100000000000000001161B899FA55D56E7960000000000000000! 2500070 00000000000000000000000000000000000000B010000000000000000000000000000 ! B200158 7FF9000080808004000035ED8B35721C567700000000000000000000000018000033484484190702014CDBEDEA00180110A00004220000000000000000000000FF0000000000000000000000000000! B300080 4B00        604020200000000000001400004201000007A0000000041010000000000000000000! B400020 05151001000400    4 ";
        try
        {
            t.fromMsg(data);
            System.out.println(t.toString());
        } 
        catch (XStreamBase ex)
        {
            Logger.getLogger(Base24ProsaToken06.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
