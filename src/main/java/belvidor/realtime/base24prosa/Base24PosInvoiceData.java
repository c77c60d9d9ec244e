/*
 * Builds a 20-character invoice block from two 10-character alphanumeric fields, the invoice
 * number and the original invoice number, sharing one static layout.
 */
package belvidor.realtime.base24prosa;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;

public final class Base24PosInvoiceData extends StreamMessage {
	public static final class Field {
		public static final String INVOICE_NR = "inv nr";
		public static final String ORIGINAL_INVOICE_NR = "orig inv nr";
	}

	/**
	 * Both fields start as 10 spaces, the full field width, so each holds a full-width value
	 * before any caller sets it.
	 */
	public Base24PosInvoiceData() {
		super(MAX_SIZE, stream);
		putField(Field.INVOICE_NR, "          ");
		putField(Field.ORIGINAL_INVOICE_NR, "          ");
	}

	private static StreamFormatterContainer stream = new StreamFormatterContainer();
	private static final int MAX_SIZE = 20;

	static {
		StreamFormatterFieldFixed invoice_nr = new StreamFormatterFieldFixed(Field.INVOICE_NR, Validator.getAns(), 10);
		StreamFormatterFieldFixed orig_invoice_nr = new StreamFormatterFieldFixed(Field.ORIGINAL_INVOICE_NR, Validator
				.getAns(), 10);
		// The invoice number precedes the original invoice number; 10 + 10 = 20 = MAX_SIZE.
		stream.add(invoice_nr);
		stream.add(orig_invoice_nr);

	}

}
