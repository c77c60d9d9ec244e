/*
 * Describes a CE token whose body is a 2-character indicator followed by 200 characters of
 * authentication data, and reads it from a string of '!'-separated tokens. A single static
 * container holds the header formatters and then these two fields. It is shared by all instances
 * and given to the base class with MAX_SIZE. parseToken isolates the CE segment, resizes it with
 * spaces to the token size and passes it to fromMsg.
 */
package belvidor.realtime.base24prosa.novopayment.token;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 *
 * <p>
 * Token CE holding an indicator and the authentication data.</p>
 */
public class Base24ProsaTokenCE extends ABase24ProsaToken {

    ////////////////////////////////////////////////////////////////////////////////
    // %%%PSTNSCR% Constants

    private static final int MAX_SIZE = 212;
    /**
     * 2 + 200 body characters. MAX_SIZE adds the 10 header characters.
     */
    private static final int DATA_LENGTH = 202;
    private static final String TOKEN_ID = "CE";

    ////////////////////////////////////////////////////////////////////////////////
    // %%%PSTNSCR% Class Variables

    protected static StreamFormatterContainer stream;

    ////////////////////////////////////////////////////////////////////////////////
    // %%%PSTNSCR% Initialisation

    static {
        // Created once per class load and shared by every CE instance.
        stream = new StreamFormatterContainer();

        /* header */
        Base24ProsaTokenHeader.createHeaderFieldFormatters(stream);

        /* body */
        StreamFormatterFieldFixed indicator = new StreamFormatterFieldFixed("INDICATOR",
                Validator.getAns(), 2, ' ', false, true);
        StreamFormatterFieldFixed authentication_data = new StreamFormatterFieldFixed("AUTHENTICATION-DATA",
                Validator.getAns(), 200, ' ', false, true);

        // INDICATOR occupies body characters 0-1 and AUTHENTICATION-DATA the next 200, in this add
        // order.
        stream.add(indicator);
        stream.add(authentication_data);

    }

    ////////////////////////////////////////////////////////////////////////////////
    // %%%PSTNSCR% Constructors

    public Base24ProsaTokenCE() {
        super(MAX_SIZE, stream);

        /* populate the header */
        setTokenID(TOKEN_ID);
        putField(Base24ProsaTokenHeader.Field.TOKEN_ID, TOKEN_ID);
        // "202" is written into the five-character, '0'-filled header length field.
        putField(Base24ProsaTokenHeader.Field.DATA_LENGTH, String.valueOf(DATA_LENGTH));
    }

    ////////////////////////////////////////////////////////////////////////////////
    // %%%PSTNSCR% Methods
    @Override
    protected boolean parseToken(String additional_data_str)
            throws XBelvidor {

        // The first four header characters of a CE token.
        String token_def = "! CE";
        String token_CE_str = null;
        int token_CE_start_pos;

        if ((additional_data_str != null) && (additional_data_str.contains(token_def))) {
            /* remove all tokens up until and include token_def */
            token_CE_start_pos = additional_data_str.indexOf(token_def);
            token_CE_str = additional_data_str.substring(token_CE_start_pos);

            /* remove all tokens after token_def */
            int eye_catcher_index = token_CE_str.substring(1).indexOf("!");
            // Example: "! CE00202 " plus 202 data characters, then '!'. substring(1) finds that
            // '!' at 211, and +1 gives 212, so exactly MAX_SIZE characters are kept.
            if (eye_catcher_index > -1) {
                token_CE_str = token_CE_str.substring(0, eye_catcher_index + 1);
            }

            // Space fill to getSize() keeps a short or long segment in the fixed layout.
            token_CE_str = Pack.resize(token_CE_str, getSize(), ' ', true);
            fromMsg(token_CE_str);

            return true;
        }
        // Null input or no "! CE": nothing is parsed.
        return false;
    }

    public static final class Field {

        public static final String INDICATOR = "INDICATOR";

        public static final String AUTHENTICATION_DATA = "AUTHENTICATION-DATA";

    }
}
