/*
 * Describes a C4 token made of twelve one-character body fields and extracts it from a string of
 * '!'-separated tokens. The static block builds one formatter container, header first and then
 * body, and every instance shares it. The constructor gives that container and MAX_SIZE to the
 * base class and presets the header ID and data length. parseToken isolates the C4 segment,
 * space-resizes it to the token size and passes it to fromMsg.
 */
package belvidor.realtime.base24prosa.novopayment.token;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Formatter for token C4.
 */
public class Base24ProsaTokenC4 extends ABase24ProsaToken {

    ////////////////////////////////////////////////////////////////////////////////
    // %%%PSTNSCR% Constants

    private static final int MAX_SIZE = 22;
    /**
     * Twelve single-character fields give 12. The ten header characters bring MAX_SIZE to 22.
     */
    private static final int DATA_LENGTH = 12;
    private static final String TOKEN_ID = "C4";

    ////////////////////////////////////////////////////////////////////////////////
    // %%%PSTNSCR% Class Variables

    protected static StreamFormatterContainer stream;

    ////////////////////////////////////////////////////////////////////////////////
    // %%%PSTNSCR% Initialisation

    static {
        // Created once at class load and shared by every C4 instance, so it is not per-message
        // state.
        stream = new StreamFormatterContainer();

        /* header */
        Base24ProsaTokenHeader.createHeaderFieldFormatters(stream);

        /* body */
        StreamFormatterFieldFixed acquirer_indicator = new StreamFormatterFieldFixed("ACQUIRER-INDICATOR",
                Validator.getAns(), 1, ' ', false, true);
        // This is the only C4 field that uses '0' rather than a space as its fill character.
        StreamFormatterFieldFixed term_oper_ind = new StreamFormatterFieldFixed("TERM-OPER-IND",
                Validator.getAns(), 1, '0', false, true);
        StreamFormatterFieldFixed local_terminal = new StreamFormatterFieldFixed("LOCAL-TERMINAL",
                Validator.getAns(), 1, ' ', false, true);
        StreamFormatterFieldFixed card_habiente = new StreamFormatterFieldFixed("CARD-HABIENTE",
                Validator.getAns(), 1, ' ', false, true);
        StreamFormatterFieldFixed indicator_tpv = new StreamFormatterFieldFixed("INDICATOR-TPV",
                Validator.getAns(), 1, ' ', false, true);
        StreamFormatterFieldFixed capacity_indicator = new StreamFormatterFieldFixed("CAPACITY-INDICATOR",
                Validator.getAns(), 1, ' ', false, true);
        StreamFormatterFieldFixed status_indicator = new StreamFormatterFieldFixed("STATUS-INDICATOR",
                Validator.getAns(), 1, ' ', false, true);
        StreamFormatterFieldFixed security_level = new StreamFormatterFieldFixed("SECURITY-LEVEL",
                Validator.getAns(), 1, ' ', false, true);
        StreamFormatterFieldFixed routing_indicator = new StreamFormatterFieldFixed("ROUTING-INDICATOR",
                Validator.getAns(), 1, ' ', false, true);
        // The name ends "TERMINAl" with a lower-case l. Field.TERMINAl_ACTIVATION carries the
        // identical text, and lookups must use it exactly.
        StreamFormatterFieldFixed terminal_activation = new StreamFormatterFieldFixed("TERMINAl-ACTIVATION",
                Validator.getAns(), 1, ' ', false, true);
        StreamFormatterFieldFixed activate_transfer_capacity = new StreamFormatterFieldFixed("ACTIVATE-TRANSFER-CAPACITY",
                Validator.getAns(), 1, ' ', false, true);
        StreamFormatterFieldFixed identification_method = new StreamFormatterFieldFixed("IDENTIFICATION-METHOD",
                Validator.getAns(), 1, ' ', false, true);

        // Call order sets each field's offset: the first body field sits at character 10, right
        // after the header.
        stream.add(acquirer_indicator);
        stream.add(term_oper_ind);
        stream.add(local_terminal);
        stream.add(card_habiente);
        stream.add(indicator_tpv);
        stream.add(capacity_indicator);
        stream.add(status_indicator);
        stream.add(security_level);
        stream.add(routing_indicator);
        stream.add(terminal_activation);
        stream.add(activate_transfer_capacity);
        stream.add(identification_method);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // %%%PSTNSCR% Constructors

    public Base24ProsaTokenC4() {
        super(MAX_SIZE, stream);

        /* populate the header */
        setTokenID(TOKEN_ID);
        putField(Base24ProsaTokenHeader.Field.TOKEN_ID, TOKEN_ID);
        // Stores "12" in the header's five-character, '0'-filled length field.
        putField(Base24ProsaTokenHeader.Field.DATA_LENGTH, String.valueOf(DATA_LENGTH));
    }

    ////////////////////////////////////////////////////////////////////////////////
    // %%%PSTNSCR% Methods

    @Override
    protected boolean parseToken(String additional_data_str)
            throws XBelvidor {
        // The first four header characters of a C4 token.
        String token_def = "! C4";
        String token_C4_str = null;
        int token_C4_start_pos;

        if ((additional_data_str != null) && (additional_data_str.contains(token_def))) {
            /* remove all tokens up until and include token_def */
            token_C4_start_pos = additional_data_str.indexOf(token_def);
            // Keeps everything from this token's '!' onward.
            token_C4_str = additional_data_str.substring(token_C4_start_pos);

            /* remove all tokens after token_def */
            int eye_catcher_index = token_C4_str.substring(1).indexOf("!");
            // Take the C4 segment of the data in Base24ProsaTokenC0.main, "! C400012 000000021030!
            // Q2…". Here substring(1) finds the next '!' at 21, the +1 makes the end 22, and
            // exactly 22 characters remain. If there is no later '!', the remainder stays.
            if (eye_catcher_index > -1) {
                token_C4_str = token_C4_str.substring(0, eye_catcher_index + 1);
            }

            // Space fill to getSize() keeps the fixed layout whether the segment came out short or
            // long.
            token_C4_str = Pack.resize(token_C4_str, getSize(), ' ', true);
            fromMsg(token_C4_str);

            return true;
        }
        // Reached for null input or when "! C4" is absent. Nothing is parsed.
        return false;
    }

    /**
     * Names under which the body fields are stored. Each must match its formatter's name,
     * including TERMINAl's lower-case l.
     */
    public static final class Field {

        public static final String ACQUIRER_INDICATOR = "ACQUIRER-INDICATOR";

        public static final String TERM_OPER_IND = "TERM-OPER-IND";

        public static final String LOCAL_TERMINAL = "LOCAL-TERMINAL";

        public static final String CARD_HABIENTE = "CARD-HABIENTE";

        public static final String INDICATOR_TPV = "INDICATOR-TPV";

        public static final String CAPACITY_INDICATOR = "CAPACITY-INDICATOR";

        public static final String STATUS_INDICATOR = "STATUS-INDICATOR";
        
        public static final String SECURITY_LEVEL = "SECURITY-LEVEL";

        public static final String ROUTING_INDICATOR = "ROUTING-INDICATOR";

        public static final String TERMINAl_ACTIVATION = "TERMINAl-ACTIVATION";

        public static final String ACTIVATE_TRANSFER_CAPACITY = "ACTIVATE-TRANSFER-CAPACITY";

        public static final String IDENTIFICATION_METHOD = "IDENTIFICATION-METHOD";

    }
}
