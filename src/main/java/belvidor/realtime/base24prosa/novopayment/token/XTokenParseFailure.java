/*
 * Wraps a token-parse error in an XBelvidor that carries a TokenParseFailure event record, built
 * from the token ID, message type, switch key, additional data string and failed message bytes.
 * The three-argument constructor delegates to the full one with nulls for the message type, switch
 * key and bytes.
 */
package belvidor.realtime.base24prosa.novopayment.token;

import belvidor.realtime.base24prosa.eventrecorder.events.TokenParseFailure;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * XBelvidor subclass to indicate a failure when attempting to parse tokens.
 */
public class XTokenParseFailure extends XBelvidor {
    
    /**
     * Constructor. 
     */    
    public XTokenParseFailure(
            Exception   e, 
            String      token_ID, 
            String      msg_type, 
            String      switch_key, 
            String      additional_data_str,
            byte[]      failed_msg_binary_data) {
        
        // Create the event with its variables
        AEventRecord event_record =                
            new TokenParseFailure(
                    new String[] { 
                        token_ID, msg_type, switch_key, additional_data_str }, 
                        failed_msg_binary_data);
        
        // Chains the original exception as the cause, so its stack trace stays attached to this
        // failure.
        super.initCause(e);        
        super.setEventRecord(event_record);
    }
    
    /**
     * Constructor for non network specific exceptions. 
     */    
    public XTokenParseFailure(
            Exception   e, 
            String      token_ID, 
            String      additional_data_str) {
        
        // Normalize
        this(e, token_ID, null, null, additional_data_str, null);
    }       
    
    // --- Inner classes ---
    /**
     * Parameters used with {@link belvidor.realtime.base24prosa.eventrecorder.events.TokenParseFailure TokenParseFailure}.
     */
    public static class Parameters {
        /**
         * Indices 0 to 3 match the order of the string array given to TokenParseFailure, so
         * reordering either one breaks lookups.
         */
        public static final int TOKEN_TYPE              = 0;
        public static final int MSG_TYPE                = 1;        
        public static final int SWITCH_KEY              = 2;        
        public static final int ADDITIONAL_DATA_STR     = 3;
        /**
         * Index 4 lies past that four-element array, because the failed message bytes are passed
         * as a separate argument.
         */
        public static final int FAILED_MSG              = 4;
    }
}
