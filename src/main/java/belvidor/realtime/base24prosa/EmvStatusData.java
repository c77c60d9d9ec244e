/*
 * Builds token B4 as one fixed 30-character stream message. The shared token header formatters
 * come first, then nine space-padded body parts in wire order, all held in a static container
 * every instance uses.
 */
package belvidor.realtime.base24prosa;

import belvidor.realtime.base24prosa.novopayment.token.Base24ProsaTokenHeader;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;

/**
 * Token B4, EMV status data: the 10-character token header and a 20-character body in the order of
 * Base24ProsaTokenB4. The last body character, the ISO response code, is not built here and goes
 * out as a space.
 */
public class EmvStatusData extends StreamMessage
{
	public EmvStatusData()
	{
		// The header fields are preset here, so a caller only sets the body; the token id and data
		// length never need to be put again.
		super(MAX_SIZE, stream);
		putField(Base24ProsaTokenHeader.Field.TOKEN_ID, Token.TokenId._B4_EMV_STATUS_DATA);
		putField(Base24ProsaTokenHeader.Field.DATA_LENGTH, DATA_LENGTH);
	}

	public static final class Field
	{
		public static final String PT_SRV_ENTRY_MODE = "Pt-Srv-Entry-Mode";
		public static final String TERM_ENTRY_CAP = "Term-Entry-Cap";
		public static final String LAST_EMV_STAT = "Last-Emv-Stat";
		public static final String DATA_SUSPECT = "Data-Suspect";
		public static final String APPL_PAN_SEQ_NUM = "Appl-Pan-Seq-Num";
		public static final String DEV_INFO = "Dev-Info";
		public static final String RSN_ONL_CDE = "Rsn-Onl-Cde";
		public static final String ARQC_VRFY = "Arqc-Vrfy";
		public static final String ISO_RC = "Iso-Rc";
	}

	/**
	 * Body width as text: 3 + 1 + 1 + 1 + 2 + 6 + 4 + 1 + 1 = 20, the widths added below, so it
	 * must change with them.
	 */
	private static final String DATA_LENGTH = "20";
	/**
	 * 10 header characters plus the 20-character body.
	 */
	private static final int MAX_SIZE = 30;
	private static StreamFormatterContainer stream = new StreamFormatterContainer();

	static
	{
		// The header formatters must be added before the body so that the header leads the token.
		Base24ProsaTokenHeader.createHeaderFieldFormatters(stream);
		// An unset body part goes out as spaces of its width.
		stream.add(new StreamFormatterFieldFixed(Field.PT_SRV_ENTRY_MODE, Validator.getAns(), 3, ' ', true, true));
		stream.add(new StreamFormatterFieldFixed(Field.TERM_ENTRY_CAP, Validator.getAns(), 1, ' ', true, true));
		stream.add(new StreamFormatterFieldFixed(Field.LAST_EMV_STAT, Validator.getAns(), 1, ' ', true, true));
		stream.add(new StreamFormatterFieldFixed(Field.DATA_SUSPECT, Validator.getAns(), 1, ' ', true, true));
		stream.add(new StreamFormatterFieldFixed(Field.APPL_PAN_SEQ_NUM, Validator.getAns(), 2, ' ', true, true));
		stream.add(new StreamFormatterFieldFixed(Field.DEV_INFO, Validator.getAns(), 6, ' ', true, true));
		stream.add(new StreamFormatterFieldFixed(Field.RSN_ONL_CDE, Validator.getAns(), 4, ' ', true, true));
		stream.add(new StreamFormatterFieldFixed(Field.ARQC_VRFY, Validator.getAns(), 1, ' ', true, true));
		stream.add(new StreamFormatterFieldFixed(Field.ISO_RC, Validator.getAns(), 1, ' ', true, true));
	}
}
