/*
 * Describes a C0 token as a fixed-width layout and reads one out of a longer string of
 * '!'-separated tokens. A static block builds one StreamFormatterContainer that every instance
 * shares. It holds the ten-character header formatters from Base24ProsaTokenHeader, then twelve
 * body fields whose widths add up to DATA_LENGTH. The constructor passes that container and
 * MAX_SIZE to the base class and presets the header's token ID and data length. parseToken cuts
 * the C0 segment out, resizes it with spaces to the token size and hands it to fromMsg; main runs
 * this on a sample string.
 */
package belvidor.realtime.base24prosa.novopayment.token;

import java.util.logging.Level;
import java.util.logging.Logger;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Formatter for token C0.<BR>
 * Contains a main method that parses a sample additional data string.
 */
public final class Base24ProsaTokenC0 extends ABase24ProsaToken {

    ////////////////////////////////////////////////////////////////////////////////
    // %%%PSTNSCR% Constants

    private static final int MAX_SIZE = 36;
    /**
     * The body widths 4+1+3+10 plus eight single-character fields give 26. MAX_SIZE adds the 10
     * header characters to this.
     */
    private static final int DATA_LENGTH = 26;
    /**
     * Written into the header. parseToken searches for the same two characters after "! ".
     */
    private static final String TOKEN_ID = "C0";

    ////////////////////////////////////////////////////////////////////////////////
    // %%%PSTNSCR% Class Variables

    protected static StreamFormatterContainer stream;

    ////////////////////////////////////////////////////////////////////////////////
    // %%%PSTNSCR% Initialisation

    static {
        // Built once when the class loads and shared by all C0 instances. The header formatters go
        // in first so the body starts after the ten header characters.
        stream = new StreamFormatterContainer();

        /* header */
        Base24ProsaTokenHeader.createHeaderFieldFormatters(stream);

        /* body */
        StreamFormatterFieldFixed cvv2 = new StreamFormatterFieldFixed("CVV2",
                Validator.getAns(), 4, ' ', false, true);
        StreamFormatterFieldFixed status_code = new StreamFormatterFieldFixed("STATUS-CODE",
                Validator.getAns(), 1, ' ', false, true);
        StreamFormatterFieldFixed count_trans_transmision = new StreamFormatterFieldFixed("COUNT-TRANS-TRANSMISION",
                Validator.getAns(), 3, ' ', false, true);
        StreamFormatterFieldFixed posta_commerce = new StreamFormatterFieldFixed("POSTAL-COMMERCE",
                Validator.getAns(), 10, ' ', false, true);
        StreamFormatterFieldFixed trade_indicator = new StreamFormatterFieldFixed("TRADE-INDICATOR",
                Validator.getAns(), 1, ' ', false, true);
        StreamFormatterFieldFixed type_card = new StreamFormatterFieldFixed("TYPE-CARD",
                Validator.getAns(), 1, ' ', false, true);
        StreamFormatterFieldFixed saf = new StreamFormatterFieldFixed("SAF",
                Validator.getAns(), 1, ' ', false, true);
        StreamFormatterFieldFixed cv2 = new StreamFormatterFieldFixed("CV2",
                Validator.getAns(), 1, ' ', false, true);
        StreamFormatterFieldFixed additional_information = new StreamFormatterFieldFixed("ADDITIONAL-INFORMATION",
                Validator.getAns(), 1, ' ', false, true);
        StreamFormatterFieldFixed authentication_indicator = new StreamFormatterFieldFixed("AUTHENTICATION-INDICATOR",
                Validator.getAns(), 1, ' ', false, true);
        StreamFormatterFieldFixed flag_trade_fraud = new StreamFormatterFieldFixed("FLAG-TRADE-FRAUD",
                Validator.getAns(), 1, ' ', false, true);
        StreamFormatterFieldFixed result_cavv = new StreamFormatterFieldFixed("RESULT-CAVV",
                Validator.getAns(), 1, ' ', false, true);

        // The add order sets each field's offset in the body. Reordering these calls would shift
        // every later field.
        stream.add(cvv2);
        stream.add(status_code);
        stream.add(count_trans_transmision);
        stream.add(posta_commerce);
        stream.add(trade_indicator);
        stream.add(type_card);
        stream.add(saf);
        stream.add(cv2);
        stream.add(additional_information);
        stream.add(authentication_indicator);
        stream.add(flag_trade_fraud);
        stream.add(result_cavv);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // %%%PSTNSCR% Constructors

    public Base24ProsaTokenC0() {
        super(MAX_SIZE, stream);

        /* populate the header */
        setTokenID(TOKEN_ID);
        putField(Base24ProsaTokenHeader.Field.TOKEN_ID, TOKEN_ID);
        // String.valueOf(26) gives "26". The header field is declared five wide with '0' fill,
        // which matches the 00026 seen in main's data.
        putField(Base24ProsaTokenHeader.Field.DATA_LENGTH, String.valueOf(DATA_LENGTH));
    }

    ////////////////////////////////////////////////////////////////////////////////
    // %%%PSTNSCR% Methods

    @Override
    protected boolean parseToken(String additional_data_str)
            throws XBelvidor {
        // The first four header characters of a C0 token: eye catcher, blank user field and ID.
        String token_def = "! C0";
        String token_c0_str = null;
        int token_c0_start_pos;

        // For null input, or input without this marker, the method returns false and calls nothing
        // else.
        if ((additional_data_str != null) && (additional_data_str.contains(token_def))) {
            /* remove all tokens up until and include token_def */
            token_c0_start_pos = additional_data_str.indexOf(token_def);
            // Drops everything before this token's '!' but keeps every later token for now.
            token_c0_str = additional_data_str.substring(token_c0_start_pos);

            /* remove all tokens after token_def */
            int eye_catcher_index = token_c0_str.substring(1).indexOf("!");
            // The search starts at index 1 so the token's own leading '!' is skipped, and +1 maps
            // the index back into token_c0_str. If there is no later '!', this is the last token
            // and the rest of the string stays.
            if (eye_catcher_index > -1) {
                token_c0_str = token_c0_str.substring(0, eye_catcher_index + 1);
            }

            // Brings the segment to getSize() characters with space fill, so fromMsg always
            // receives the full fixed layout.
            token_c0_str = Pack.resize(token_c0_str, getSize(), ' ', true);
            fromMsg(token_c0_str);

            return true;
        }
        return false;
    }

    public static void main(String[] args) {
        
        // Only the part from "! C0" up to the '!' that opens the C4 token is used.
        String data = "& 0000700370! C000026         52664     0       ! C400012 000000021030! Q200002 03! B200158 7FF9000080800000800063A80C34BB0DAE910000000070040000000000001800003B484484190703009962F95100180110A00004220000000000000000000000FF0000000000000000000000000000! B300080 5F0000000000E008E0000000000001322200021F03020007A0000000041010000000000000000000! B400020 051510011F0302    4 ";
        
        Base24ProsaTokenC0 c0 = new Base24ProsaTokenC0();
        
        try {
            // Any XBelvidor from the inherited parse is logged at SEVERE, not rethrown.
            c0.parseTokenFromString(data);
            System.out.println(c0.toString());
        } catch (XBelvidor ex) {
            Logger.getLogger(Base24ProsaTokenC0.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Key names for the body fields. Each one must equal the name given to its formatter in the
     * static block.
     */
    public static final class Field {
        public static final String CVV2 = "CVV2";
        public static final String STATUS_CODE = "STATUS-CODE";
        public static final String COUNT_TRANS_TRANSMISION = "COUNT-TRANS-TRANSMISION";
        public static final String POSTAL_COMMERCE = "POSTAL-COMMERCE";
        public static final String TRADE_INDICATOR = "TRADE-INDICATOR";
        public static final String TYPE_CARD = "TYPE-CARD";
        public static final String SAF = "SAF";
        public static final String CV2 = "CV2";
        public static final String ADDITIONAL_INFORMATION = "ADDITIONAL-INFORMATION";
        public static final String AUTHENTICATION_INDICATOR = "AUTHENTICATION-INDICATOR";
        public static final String FLAG_TRADE_FRAUD = "FLAG-TRADE-FRAUD";
        public static final String RESULT_CAVV = "RESULT-CAVV";

    }
}
