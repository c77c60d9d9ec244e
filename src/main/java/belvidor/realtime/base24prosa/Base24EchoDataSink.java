/*
 * Formats an echo record of up to 160 bytes that mixes fixed-width fields with two variable-length
 * fields and two separator entries. The static block assembles a local container and only then
 * publishes it to the class-wide stream field, typed as IStreamFormatter. Every instance passes
 * that field to StreamMessage with the size limit.
 */
package belvidor.realtime.base24prosa;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.IStreamFormatter;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldVar;
import belvidor.realtime.sdk.message.stream.StreamMessage;

public final class Base24EchoDataSink extends StreamMessage
{
	// -------------------------
	// Public constants
	// -------------------------

	public static final class Field
	{
		public static final String RESPONDER_CODE = new String("Responder Code");
		public static final String RETRIEVAL_REF_NR = new String("Retrieval Reference Nr");
		public static final String AUTH_ID_RSP = new String("Auth ID Response");
		public static final String CARD_ISSUER_DATA = new String("Card Issuer Data");
		public static final String RECEIVING_INST_ID_CODE = new String("Receiving Inst Id Code");
		public static final String DATE_CAPTURE = new String("Date Capture");
		public static final String TOKEN_30 = "Token_30";
		public static final String ACQUIRER_SURCHARGE_FEE = "Acquirer Surcharge Fee";
		public static final String TERMINAL_ID = "Terminal ID";
	}

	// -------------------------
	// Constructors
	// -------------------------

	public Base24EchoDataSink()
	{
		super(MAX_SIZE, stream);
	}

	// -------------------------
	// Private data
	// -------------------------

	private static IStreamFormatter stream;
	/**
	 * The fixed widths (1 + 12 + 6 + 4 + 76 + 19 + 8 = 126) plus the two variable fields' maximum
	 * lengths (19 + 11) give 156, before counting the two separator entries.
	 */
	private static final int MAX_SIZE = 160;

	static
	{
		StreamFormatterFieldFixed responder_code = new StreamFormatterFieldFixed(Field.RESPONDER_CODE, Validator.getAns(), 1, ' ', true, true);
		StreamFormatterFieldFixed retrieval_ref_nr = new StreamFormatterFieldFixed(Field.RETRIEVAL_REF_NR, Validator.getAns(), 12, ' ', true, true);
		// Built with the three-argument constructor, unlike its neighbours, so no pad character or
		// flags are passed for it.
		StreamFormatterFieldFixed auth_id_rsp = new StreamFormatterFieldFixed(Field.AUTH_ID_RSP, Validator.getAns(), 6);
		// Variable length, with a maximum of 19 and '!' as the last argument; because its encoded
		// length depends on the data, the position of every later field shifts with it.
		StreamFormatterFieldVar card_issuer_data = new StreamFormatterFieldVar(Field.CARD_ISSUER_DATA, Validator.getAns(), 19, false, '!');
		StreamFormatterFieldVar riid = new StreamFormatterFieldVar(Field.RECEIVING_INST_ID_CODE, Validator.getN(), 11, false, '!');
		StreamFormatterFieldFixed date_capture = new StreamFormatterFieldFixed(Field.DATE_CAPTURE, Validator.getN(), 4, ' ', true, true);
		StreamFormatterFieldFixed token_30 = new StreamFormatterFieldFixed(Field.TOKEN_30, Validator.getAns(), 76, ' ', true, true);
		// Not named in Field, this entry is built from the fixed text "!" and sits between the
		// 76-character token and the surcharge fee; fs2 likewise sits before the terminal id.
		StreamFormatterFieldFixed field_separator_1 = new StreamFormatterFieldFixed("fs1", "!");
		StreamFormatterFieldFixed acquirer_surcharge = new StreamFormatterFieldFixed(Field.ACQUIRER_SURCHARGE_FEE, Validator.getAns(), 19, ' ', true, true);
		StreamFormatterFieldFixed field_separator_2 = new StreamFormatterFieldFixed("fs2", "!");
		StreamFormatterFieldFixed terminal_id = new StreamFormatterFieldFixed(Field.TERMINAL_ID, Validator.getAns(), 8, ' ', true, true);

		// Built as a local first and assigned to stream only after all eleven entries are added.
		StreamFormatterContainer echo_data = new StreamFormatterContainer();

		echo_data.add(responder_code);
		echo_data.add(retrieval_ref_nr);
		echo_data.add(auth_id_rsp);
		echo_data.add(card_issuer_data);
		echo_data.add(riid);
		echo_data.add(date_capture);
		echo_data.add(token_30);
		echo_data.add(field_separator_1);
		echo_data.add(acquirer_surcharge);
		echo_data.add(field_separator_2);
		echo_data.add(terminal_id);

		stream = echo_data;
	}
}
