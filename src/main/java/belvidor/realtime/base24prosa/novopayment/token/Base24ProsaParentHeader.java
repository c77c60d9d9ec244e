/*
 * Builds and reads the twelve-character header that comes before a set of Base24/Prosa tokens. The
 * header is an '&' marker and one space, then a five-digit token count and a five-digit total
 * length, laid out by one static formatter that every instance shares. When built from a token
 * map, it counts itself plus each token and adds up their lengths. Parsing instead finds the first
 * '&' in a string and hands the next twelve characters to fromMsg.
 */
package belvidor.realtime.base24prosa.novopayment.token;

import java.util.HashMap;
import java.util.Map;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Token structure used for Base24 and Prosa
 * 
 * RQ,RS ##########################      
 * ERROR ##########################
 * N/A   ---
 */
public class Base24ProsaParentHeader extends ABase24ProsaToken
{
    /**
     * Twelve is the sum of the layout below: the one-character '&' and ' ' values plus two
     * five-digit numeric fields.
     */
    private static final int MAX_SIZE = 12;
    protected static StreamFormatterContainer stream = new StreamFormatterContainer();
    
    // define stream formatter
    static 
    {
        StreamFormatterFieldFixed eye_catcher = 
            new StreamFormatterFieldFixed(Field.EYE_CATCHER, "&");
        StreamFormatterFieldFixed header_user_fld1 = 
            new StreamFormatterFieldFixed(Field.USER_FLD_1, " ");
        StreamFormatterFieldFixed count = 
            new StreamFormatterFieldFixed(Field.COUNT,Validator.getN(),5,'0',false,false);
        StreamFormatterFieldFixed length = 
            new StreamFormatterFieldFixed(Field.LENGTH,Validator.getN(),5,'0',false,false);
        
        // The order of these add calls sets the order of the fields inside the twelve characters.
        stream.add(eye_catcher);
        stream.add(header_user_fld1);
        stream.add(count);
        stream.add(length);       
    }

    /**
     * Constructor
     */
    public Base24ProsaParentHeader()
    {              
        super(MAX_SIZE, stream);
    }
    
    /**
     * Constructor with data
     */
    public Base24ProsaParentHeader(HashMap<String, ABase24ProsaToken> token_list)
    {              
        super(MAX_SIZE, stream);
        // Count and length are filled in only here, so a later change to the map is not reflected.
        processTokens(token_list);
    }
    
    /**
     * Parse
     * 
     * @param additional_data_str
     * @throws XBelvidor 
     */
    @Override
    public boolean parseToken(String additional_data_str) throws XBelvidor
    {
        String token_def = "&";
        if (additional_data_str != null && additional_data_str.contains(token_def))
        {
            // Uses the first '&' found. If fewer than twelve characters follow from there,
            // substring throws, and parseTokenFromString wraps that in XTokenParseFailure.
            int header_token_start_pos = additional_data_str.indexOf(token_def);
            int header_token_end_pos = header_token_start_pos + getSize();            
            String header_token_str = additional_data_str.substring(header_token_start_pos, header_token_end_pos);
            fromMsg(header_token_str);
            return true;
        }
        return false;
    } 
      
    /**
     *  Set the token count and length fields in the token
     * 
     * @param token_list 
     */
    protected void processTokens(HashMap<String, ABase24ProsaToken> token_list) 
    {
        // Adding header token
        final int HEADER_LENGTH = MAX_SIZE;
        int total_token_length = HEADER_LENGTH;
        // Both start with the header's own share because the header counts itself. With a null map
        // the result is count 1 and length 12.
        int nr_tokens = 1;
        
        // Iterate over tokens
        if (token_list != null)
        {
            nr_tokens += token_list.size();
            for (Map.Entry<String,ABase24ProsaToken> entry : token_list.entrySet())
            {
                ABase24ProsaToken token = entry.getValue();                
                // Each token adds the common header size plus its DATA_LENGTH field, which each
                // token's constructor stores. A QV token, for example, adds the header size plus
                // 73. A value that parseInt cannot read throws NumberFormatException.
                total_token_length += Base24ProsaTokenHeader.getSize() + Integer.parseInt(token.getField("DATA_LENGTH"));
            }   
        }                  
        
        // Set values
        putField(Field.COUNT,nr_tokens+"");
        putField(Field.LENGTH,total_token_length+"");
    }

    /**
     * The keys are the string values, so COUNT and LENGTH are stored as "CNT" and "LGTH".
     */
    public static final class Field
    {
        public static final String EYE_CATCHER = "EYE_CATCHER";
        public static final String USER_FLD_1 = "USER_FLD_1";
        public static final String COUNT = "CNT";          
        public static final String LENGTH = "LGTH";              
    }
}
