/*
 * Tests the Base24 Prosa stream layouts: the token data area, card issuer data and the
 * 12-character header. Each is read and written back, and lengths that disagree with the text must
 * raise exceptions.
 */
package belvidor.realtime.base24prosa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import belvidor.realtime.base24prosa.novopayment.token.Base24ProsaToken06;
import belvidor.realtime.base24prosa.novopayment.token.Base24ProsaTokenB4;
import belvidor.realtime.base24prosa.novopayment.token.XTokenParseFailure;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.util.convert.Transform;

public class StreamLayoutTest {

	// The PIN change token data Base24Prosa sends.
	private static final String PIN_CHANGE = "& 0000200074! 0600052 100000000000000001161B899FA55D56E7960000000000000000";

	@Test
	public void tokenDataSplitsIntoTokensAndBuildsTheSameText() throws Exception {
		TokenData received = new TokenData();
		// The whole area holds one token, and rebuilding it gives back exactly the text read.
		received.fromMsg(PIN_CHANGE);
		assertEquals(1, received.getNumTokens());
		assertEquals(PIN_CHANGE, Transform.getString(received.toMsg()));

		Base24ProsaToken06 token_06 = new Base24ProsaToken06();
		token_06.parseTokenFromString(PIN_CHANGE);
		assertEquals("1B899FA55D56E796", token_06.getField("NEW-PIN"));

		// A token added to an area read in is counted in a header token built anew.
		received.putTokenData("B4", "! B400020 051200            0 ");
		// The header goes from 0000200074 to 0000300104: one more token, and 30 more characters,
		// the length of the B4 text.
		assertTrue(Transform.getString(received.toMsg()).startsWith("& 0000300104"));
	}

	@Test
	public void cardIssuerDataV4KeepsItsLayoutBesideV5() throws Exception {
		// Default instances write 19 bytes for V5 and 11 for V4, so the two layouts stay apart.
		assertEquals(19, new Base24PosCardIssuerDataV5().toMsg().length);
		assertEquals(11, new Base24PosCardIssuerDataV4().toMsg().length);
	}

	@Test(expected = XTokenParseFailure.class)
	public void tokenShorterThanItsLengthIsRefused() throws Exception {
		// The token announces 00020 characters of data, but only four follow.
		new Base24ProsaTokenB4().parseTokenFromString("! B400020 0715");
	}

	@Test(expected = XStreamBase.class)
	public void tokenDataLengthPastTheEndIsRefused() throws Exception {
		// The 06 token announces 00099 characters, running past the end of the area.
		new TokenData().fromMsg("& 0000200074! 0600099 1000");
	}

	@Test
	public void headerReadsAndWritesItsTwelveCharacters() throws Exception {
		Header header = new Header();
		// Only the 12 header characters are consumed, and the offset after them is returned, so
		// the message type 0200 is left for the caller.
		assertEquals(12, header.fromMsg(Transform.getData("ISO016000050" + "0200"), 0));
		assertEquals(Header.ProductIndicator.ATM, header.getField(Header.Field.PRODUCT_INDICATOR));
		assertEquals("5", header.getField(Header.Field.ORIGINATOR_CODE));

		Header copy = new Header(header);
		copy.putField(Header.Field.RESPONDER_CODE, null);
		// Clearing the responder code on the copy still writes the same 12 characters that were
		// read.
		assertEquals("ISO016000050", Transform.getString(copy.toMsg()));
		assertFalse(new Header(null).isFieldSet(Header.Field.ISO_LITERAL));
	}

	@Test(expected = XStreamBase.class)
	public void headerWithoutItsLiteralIsNotBuilt() throws Exception {
		// A header built from null has no ISO literal, so writing it fails.
		new Header(null).toMsg();
	}
}
