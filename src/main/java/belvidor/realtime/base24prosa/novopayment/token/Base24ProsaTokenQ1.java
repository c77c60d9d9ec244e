/*
 * Describes a Q1 token whose body is two one-character fields, AUTHORIZATION-MODE and
 * VALIDATION-CRYPTOGRAM, and reads it from a string of '!'-separated tokens. A static container
 * with the header formatters followed by these two fields is shared by all instances and passed to
 * the base class with MAX_SIZE. The constructor also presets the header ID and data length.
 * parseToken extracts the Q1 segment, space-resizes it to the token size and hands it to fromMsg.
 */
package belvidor.realtime.base24prosa.novopayment.token;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Formatter for token Q1.
 */
public class Base24ProsaTokenQ1 extends ABase24ProsaToken {

    ////////////////////////////////////////////////////////////////////////////////
    // %%%PSTNSCR% Constants

    private static final int MAX_SIZE = 12;
    /**
     * Two one-character fields. MAX_SIZE 12 adds the ten header characters.
     */
    private static final int DATA_LENGTH = 2;
    private static final String TOKEN_ID = "Q1";

    ////////////////////////////////////////////////////////////////////////////////
    // %%%PSTNSCR% Class Variables

    protected static StreamFormatterContainer stream;

    ////////////////////////////////////////////////////////////////////////////////
    // %%%PSTNSCR% Initialisation

    static {
        // Created once at class load and shared by every Q1 instance.
        stream = new StreamFormatterContainer();

        /* header */
        Base24ProsaTokenHeader.createHeaderFieldFormatters(stream);

        /* body */
        StreamFormatterFieldFixed authorization_mode = new StreamFormatterFieldFixed("AUTHORIZATION-MODE",
                Validator.getAns(), 1, ' ', false, true);
        StreamFormatterFieldFixed validation_cryptogram = new StreamFormatterFieldFixed("VALIDATION-CRYPTOGRAM",
                Validator.getAns(), 1, ' ', false, true);
 
        // AUTHORIZATION-MODE is body character 0 and VALIDATION-CRYPTOGRAM is character 1,
        // following this add order.
        stream.add(authorization_mode); 
        stream.add(validation_cryptogram); 
    }

    ////////////////////////////////////////////////////////////////////////////////
    // %%%PSTNSCR% Constructors

    public Base24ProsaTokenQ1() {
        super(MAX_SIZE, stream);

        /* populate the header */
        setTokenID(TOKEN_ID);
        putField(Base24ProsaTokenHeader.Field.TOKEN_ID, TOKEN_ID);
        // "2" goes into the header length field, declared five characters wide with '0' fill.
        putField(Base24ProsaTokenHeader.Field.DATA_LENGTH, String.valueOf(DATA_LENGTH));
    }

    ////////////////////////////////////////////////////////////////////////////////
    // %%%PSTNSCR% Methods
    @Override
    protected boolean parseToken(String additional_data_str)
            throws XBelvidor {
        // The first four header characters of a Q1 token.
        String token_def = "! Q1";
        String token_Q1_str = null;
        int token_Q1_start_pos;

        if ((additional_data_str != null) && (additional_data_str.contains(token_def))) {
            /* remove all tokens up until and include token_def */
            token_Q1_start_pos = additional_data_str.indexOf(token_def);
            token_Q1_str = additional_data_str.substring(token_Q1_start_pos);

            /* remove all tokens after token_def */
            int eye_catcher_index = token_Q1_str.substring(1).indexOf("!");
            // Example: for "! Q100002 AB! …", substring(1) finds the '!' at 11, and +1 gives 12,
            // so "! Q100002 AB" is kept, exactly MAX_SIZE characters.
            if (eye_catcher_index > -1) {
                token_Q1_str = token_Q1_str.substring(0, eye_catcher_index + 1);
            }

            // Space fill to getSize() covers a segment that is shorter or longer than 12
            // characters.
            token_Q1_str = Pack.resize(token_Q1_str, getSize(), ' ', true);
            fromMsg(token_Q1_str);

            return true;
        }
        return false;
    }

    /**
     * Names under which the two body fields are stored. Each must equal the name given to its
     * formatter in the static block.
     */
    public static final class Field {

        public static final String AUTHORIZATION_MODE = "AUTHORIZATION-MODE";
 
            public static final String VALIDATION_CRYPTOGRAM = "VALIDATION-CRYPTOGRAM";
    }
}
