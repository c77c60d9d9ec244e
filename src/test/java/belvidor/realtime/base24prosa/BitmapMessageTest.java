package belvidor.realtime.base24prosa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import belvidor.realtime.base24prosa.novopayment.token.Base24ProsaTokenB2;
import belvidor.realtime.base24prosa.novopayment.token.Base24ProsaTokenB3;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.PosDataCode;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.message.bitmap.XBitmapUnableToConstruct;
import belvidor.realtime.sdk.util.convert.Transform;

public class BitmapMessageTest {

	// The EMV tokens of the sample in Base24ProsaToken06.
	private static final String EMV_TOKENS = "! B200158 7FF9000080808004000035ED8B35721C567700000000000000000000000018000033484484190702014CDBEDEA"
			+ "00180110A00004220000000000000000000000FF0000000000000000000000000000"
			+ "! B300080 4B00        604020200000000000001400004201000007A0000000041010000000000000000000";

	@Test
	public void base24MessageRoundTripsAndIsCleanedUp() throws Exception {
		Iso8583Base24Prosa sent = new Iso8583Base24Prosa();
		Header header = new Header();
		header.fromMsg(Transform.getData("ISO016000050"), 0);
		sent.putHeader(header);
		sent.putMsgType(0x200);
		sent.putField(3, "011000");
		sent.putField(35, "4152310012345678=2512101");
		sent.putField(37, "4567        ");
		sent.putField(43, "                                        ");
		sent.putField(60, "TF01PROS+000");
		sent.putField(90, "0200" + "123         " + "0315" + "14253000" + "0316" + "0000000000");
		sent.putField(102, "12345");
		String wire = Transform.getString(sent.toMsg());
		assertTrue(wire, wire.startsWith("ISO0160000500200A000000028200010"));

		Iso8583Base24Prosa received = new Iso8583Base24Prosa();
		received.fromMsg(Transform.getData(wire));
		assertEquals(0x200, received.getMsgType());
		assertEquals("011000", received.getField(3));
		assertEquals("4152310012345678=2512101", received.getField(35));
		assertEquals("TF01PROS+000", received.getField(60));
		assertEquals("12345", received.getField(102));
		assertEquals(Header.ProductIndicator.ATM, received.getHeader().getField(Header.Field.PRODUCT_INDICATOR));
		assertFalse(received.isFieldSet(43));
		assertEquals("000000004567", received.getField(37));
		assertEquals("4567        ", received.getOriginalRetrievalRefNr());
		assertEquals("0200" + "000000000123" + "0315142530000316" + "0000000000", received.getField(90));
		assertEquals("123         ", received.getOriginalAuditNr());

		Iso8583Base24Prosa at_offset = new Iso8583Base24Prosa();
		at_offset.fromMsg(Transform.getData("XX" + wire), 2);
		assertEquals(Header.ProductIndicator.ATM, at_offset.getHeader().getField(Header.Field.PRODUCT_INDICATOR));
		assertEquals("011000", at_offset.getField(3));
	}

	@Test(expected = XBitmapUnableToConstruct.class)
	public void fieldThatBreaksItsFormatterIsRefused() throws Exception {
		Iso8583Base24 msg = new Iso8583Base24();
		msg.putMsgType(0x800);
		msg.putField(4, "5000");
		msg.toMsg();
	}

	@Test
	public void postMessageKeepsPrivateFieldsAndStructuredData() throws Exception {
		Iso8583Post sent = new Iso8583Post();
		sent.putMsgType(0x210);
		sent.putField(39, "00");
		sent.putField(52, "\u0001\u0023\u0045\u0067\u0089\u00AB\u00CD\u00EF");
		sent.putPrivField(2, "0315:142530:0200:000000000123");
		sent.putPosDataCode(new PosDataCode("2", "1", "1", "2", "0", "1", "2", "1", "0", "1", "4", "C", "0", "02"));
		StructuredData data = new StructuredData();
		data.put("TOKEN", "12");
		sent.putStructuredData(data);

		Iso8583Post received = new Iso8583Post();
		received.fromMsg(sent.toMsg());
		assertEquals("00", received.getField(39));
		assertEquals(sent.getField(52), received.getField(52));
		assertEquals("0315:142530:0200:000000000123", received.getPrivField(2));
		assertEquals("02", received.getPosDataCode().getTerminalType());
		assertEquals("12", received.getStructuredData().get("TOKEN"));
		received.putPrivField(2, null);
		assertFalse(received.isPrivFieldSet(2));
		assertTrue(received.isPrivFieldSet(22));
	}

	@Test
	public void emvTokensParseIntoTheirFields() throws Exception {
		Base24ProsaTokenB2 token_b2 = new Base24ProsaTokenB2();
		token_b2.parseTokenFromString(EMV_TOKENS);
		EmvRequestData request = new EmvRequestData();
		request.fromMsg(token_b2.getField("DATA"));
		assertEquals("80", request.getField(2));
		assertEquals("35ED8B35721C5677", request.getField(4));
		assertEquals("484", request.getField(10));
		assertEquals("0110A00004220000000000000000000000FF", request.getField(16));
		assertFalse(request.isFieldSet(1));
		assertTrue(EMV_TOKENS.startsWith(Transform.getString(request.toMsg())));

		Base24ProsaTokenB3 token_b3 = new Base24ProsaTokenB3();
		token_b3.parseTokenFromString(EMV_TOKENS);
		EmvDiscretionaryData discretionary = new EmvDiscretionaryData();
		discretionary.fromMsg(token_b3.getField("DATA"));
		assertEquals("60402020", discretionary.getField(2));
		assertEquals("14", discretionary.getField(5));
		assertEquals("420100", discretionary.getField(7));
		assertEquals("A0000000041010", discretionary.getField(8));
		assertFalse(discretionary.isFieldSet(3));
		// B3's 80 characters of data, longer than its 76-character slot, are read and written whole.
		assertEquals(EMV_TOKENS.substring(EMV_TOKENS.indexOf("! B3")), Transform.getString(token_b3.toMsg()));
	}

	@Test
	public void issuerScriptsLeaveOutAMissingTemplate() throws Exception {
		IssuerScriptTemplateData only_71 = new IssuerScriptTemplateData("7103AABBCC", null, true);
		assertEquals("AABBCC", only_71.getIssuerScriptTemplate1());
		assertEquals(null, only_71.getIssuerScriptTemplate2());
		assertEquals("7103AABBCC", new IssuerScriptTemplateData("AABBCC", "").getIssuerScripts());
	}
}
