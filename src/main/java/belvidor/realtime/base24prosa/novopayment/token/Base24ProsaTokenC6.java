/*
 * Describes a C6 token carrying two 40-character body fields, XID and CAVV, and reads it from a
 * string of '!'-separated tokens. One static container is shared by all instances: the header
 * formatters, then the two body fields. It goes to the base class with MAX_SIZE 90, which is 10
 * header plus 80 body characters. parseToken cuts out the C6 segment, space-resizes it to the
 * token size and passes it to fromMsg.
 */
package belvidor.realtime.base24prosa.novopayment.token;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * <p>
 * Token TP='C6' holding the XID and CAVV fields.</p>
 */
public class Base24ProsaTokenC6 extends ABase24ProsaToken {

    ////////////////////////////////////////////////////////////////////////////////
    // %%%PSTNSCR% Constants

    private static final int MAX_SIZE = 90;
    /**
     * 40 + 40 body characters.
     */
    private static final int DATA_LENGTH = 80;
    private static final String TOKEN_ID = "C6";

    ////////////////////////////////////////////////////////////////////////////////
    // %%%PSTNSCR% Class Variables

    protected static StreamFormatterContainer stream;

    ////////////////////////////////////////////////////////////////////////////////
    // %%%PSTNSCR% Initialisation

    static {
        // Built once and shared by every C6 instance.
        stream = new StreamFormatterContainer();

        /* header */
        Base24ProsaTokenHeader.createHeaderFieldFormatters(stream);

        /* body */
        StreamFormatterFieldFixed xid = new StreamFormatterFieldFixed("XID",
                Validator.getAns(), 40, ' ', false, true);
        StreamFormatterFieldFixed cavv = new StreamFormatterFieldFixed("CAVV",
                Validator.getAns(), 40, ' ', false, true);

        // XID first, then CAVV. Swapping the calls would swap their offsets.
        stream.add(xid);
        stream.add(cavv);

    }

    ////////////////////////////////////////////////////////////////////////////////
    // %%%PSTNSCR% Constructors

    public Base24ProsaTokenC6() {
        super(MAX_SIZE, stream);

        /* populate the header */
        setTokenID(TOKEN_ID);
        putField(Base24ProsaTokenHeader.Field.TOKEN_ID, TOKEN_ID);
        // "80" goes into the five-character, '0'-filled header length field.
        putField(Base24ProsaTokenHeader.Field.DATA_LENGTH, String.valueOf(DATA_LENGTH));
    }

    ////////////////////////////////////////////////////////////////////////////////
    // %%%PSTNSCR% Methods
    @Override
    protected boolean parseToken(String additional_data_str)
            throws XBelvidor {
        String token_def = "! C6";
        String token_C6_str = null;
        int token_C6_start_pos;

        if ((additional_data_str != null) && (additional_data_str.contains(token_def))) {
            /* remove all tokens up until and include token_def */
            token_C6_start_pos = additional_data_str.indexOf(token_def);
            token_C6_str = additional_data_str.substring(token_C6_start_pos);

            /* remove all tokens after token_def */
            int eye_catcher_index = token_C6_str.substring(1).indexOf("!");
            // Index 1 skips this token's own '!', and +1 maps the result back into token_C6_str.
            // The cut therefore stops just before the next token. With no later '!', the rest is
            // kept.
            if (eye_catcher_index > -1) {
                token_C6_str = token_C6_str.substring(0, eye_catcher_index + 1);
            }

            // Brings the segment to getSize() characters with space fill before fromMsg reads it.
            token_C6_str = Pack.resize(token_C6_str, getSize(), ' ', true);
            fromMsg(token_C6_str);

            return true;
        }
        // Returned for null input or when no "! C6" is present.
        return false;
    }

    public static final class Field {

        public static final String XID = "XID";

        public static final String CAVV = "CAVV";

    }
}
