package belvidor.realtime.base24prosa.novopayment.token;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;

/**
 * Formatters used both pack and unpacking the Base24ProsaToken header.
 */
public abstract class Base24ProsaTokenHeader {

    ////////////////////////////////////////////////////////////////////////////////
    // %%%PSTNSCR% Inner Classes

    public static final class Field {

        public static final String EYE_CATCHER = "EYE_CATCHER";

        public static final String HEADER_USER_FLD_1 = "HEADER_USER_FLD_1";

        /**
         * Name of the <i>Token ID</i> field in the token header.
         */
        public static final String TOKEN_ID = "TOKEN_ID";

        /**
         * Name of the <i>Data Length</i> field in the token header.
         */
        public static final String DATA_LENGTH = "DATA_LENGTH";

        public static final String HEADER_USER_FLD_2 = "HEADER_USER_FLD_2";

    }

    /**
     * SIZE is the sum of the header widths: "!" 1 + " " 1 + token ID 2 + data length 5 + " " 1 =
     * 10. Each token's MAX_SIZE is this plus its DATA_LENGTH.
     */
    private static final int SIZE = 10;

    ////////////////////////////////////////////////////////////////////////////////
    // %%%PSTNSCR% Public Methods - doesn't actually override anything

    public static int getSize() {
        return SIZE;
    }

    /**
     * This adds the five header formatters to the given container. Tokens call it before adding
     * body fields, so each parsed slice starts at the '!' eye catcher.
     */
    public static void createHeaderFieldFormatters(StreamFormatterContainer stream) {
        // add the header's fields
        StreamFormatterFieldFixed eye_catcher = new StreamFormatterFieldFixed("EYE_CATCHER", "!");
        StreamFormatterFieldFixed header_user_fld1 = new StreamFormatterFieldFixed("HEADER_USER_FLD_1", " ");

        StreamFormatterFieldFixed token_id = new StreamFormatterFieldFixed(Field.TOKEN_ID,
                Validator.getAns(), 2, '0', false, false);
        // The numeric, 5-wide field holds lengths up to 99999 and is filled with '0'.
        StreamFormatterFieldFixed data_length = new StreamFormatterFieldFixed(Field.DATA_LENGTH,
                Validator.getN(), 5, '0', false, false);

        StreamFormatterFieldFixed header_user_fld2 = new StreamFormatterFieldFixed("HEADER_USER_FLD_2", " ");

        stream.add(eye_catcher);
        stream.add(header_user_fld1);

        stream.add(token_id);
        stream.add(data_length);
        stream.add(header_user_fld2);
    }

}
