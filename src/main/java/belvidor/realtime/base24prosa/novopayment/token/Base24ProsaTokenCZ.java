/*
 * Describes a CZ token whose body is a 4-character ATC, an 8-character FORM-FACTR-IND and a
 * 28-character USER-FLD-ACI, and extracts it from a string of '!'-separated tokens. The static
 * block builds one shared container, header formatters first, which the constructor hands to the
 * base class along with MAX_SIZE. The constructor also presets the header ID and length.
 * parseToken cuts out the CZ segment, pads it with spaces to the token size and passes it to
 * fromMsg.
 */
package belvidor.realtime.base24prosa.novopayment.token;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Token TP='CZ'
 */
public class Base24ProsaTokenCZ extends ABase24ProsaToken {

    ////////////////////////////////////////////////////////////////////////////////
    // %%%PSTNSCR% Constants

    private static final int MAX_SIZE = 50;
    /**
     * 4 + 8 + 28 body characters. With the 10-character header this gives MAX_SIZE 50.
     */
    private static final int DATA_LENGTH = 40;
    private static final String TOKEN_ID = "CZ";

    ////////////////////////////////////////////////////////////////////////////////
    // %%%PSTNSCR% Class Variables

    protected static StreamFormatterContainer stream;

    ////////////////////////////////////////////////////////////////////////////////
    // %%%PSTNSCR% Initialisation

    static {
        // Built once and shared by every CZ instance.
        stream = new StreamFormatterContainer();

        /* header */
        Base24ProsaTokenHeader.createHeaderFieldFormatters(stream);

        /* body */
        StreamFormatterFieldFixed atc = new StreamFormatterFieldFixed("ATC",
                Validator.getNone(), 4, ' ', false, true);
        // This field and ATC use Validator.getNone(); USER-FLD-ACI uses getAns() like the other
        // tokens' fields.
        StreamFormatterFieldFixed form_factr_ind = new StreamFormatterFieldFixed("FORM-FACTR-IND",
                Validator.getNone(), 8, ' ', false, true);
        StreamFormatterFieldFixed user_fld_aci = new StreamFormatterFieldFixed("USER-FLD-ACI",
                Validator.getAns(), 28, ' ', false, true);

        // Add order sets the offsets: ATC at body character 0, FORM-FACTR-IND at 4, USER-FLD-ACI
        // at 12.
        stream.add(atc); 
        stream.add(form_factr_ind); 
        stream.add(user_fld_aci); 

    }

    ////////////////////////////////////////////////////////////////////////////////
    // %%%PSTNSCR% Constructors

    public Base24ProsaTokenCZ() {
        super(MAX_SIZE, stream);

        /* populate the header */
        setTokenID(TOKEN_ID);
        putField(Base24ProsaTokenHeader.Field.TOKEN_ID, TOKEN_ID);
        // "40" is written into the five-character, '0'-filled header length field.
        putField(Base24ProsaTokenHeader.Field.DATA_LENGTH, String.valueOf(DATA_LENGTH));
    }

    ////////////////////////////////////////////////////////////////////////////////
    // %%%PSTNSCR% Methods
    @Override
    protected boolean parseToken(String additional_data_str)
            throws XBelvidor {

        String token_def = "! CZ";
        String token_CZ_str = null;
        int token_CZ_start_pos;

        // indexOf(...) != -1 is the same test the other token classes write with contains.
        if ((additional_data_str != null) && (additional_data_str.indexOf(token_def) != -1)) {
            /* remove all tokens up until and include token_def */
            token_CZ_start_pos = additional_data_str.indexOf(token_def);
            token_CZ_str = additional_data_str.substring(token_CZ_start_pos);

            /* remove all tokens after token_def */
            int eye_catcher_index = token_CZ_str.substring(1).indexOf("!");
            // Example: "! CZ00040 " plus 40 data characters, then '!'. substring(1) finds the '!'
            // at 49, and +1 gives 50, so the 50-character token is kept. Without a later '!', the
            // rest is kept.
            if (eye_catcher_index > -1) {
                token_CZ_str = token_CZ_str.substring(0, eye_catcher_index + 1);
            }

            // Resizes to getSize() with space fill before fromMsg.
            token_CZ_str = Pack.resize(token_CZ_str, getSize(), ' ', true);
            fromMsg(token_CZ_str);

            return true;
        }
        // Null input or no "! CZ": the fields are not read.
        return false;
    }

    public static final class Field {

        public static final String ATC = "ATC";

        public static final String FORM_FACTR_IND = "FORM-FACTR-IND";
        
        public static final String USER_FLD_ACI = "USER-FLD-ACI";

    }
}
