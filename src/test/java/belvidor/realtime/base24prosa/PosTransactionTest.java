/*
 * Runs financial messages through the drivers in both directions: from the remote to the TM and
 * back, and from the TM to the remote and back. Remote messages are built from field strings such
 * as REMOTE_PURCHASE and passed through the wire by remote(). TM messages come from tm() or
 * tmPurchase(), and TM answers from answer(), which copies the request and adds the response type.
 * Each test feeds one message in, takes what the driver passes on, and feeds the answer through
 * the matching response method, checking the fields rewritten on the way.
 */
package belvidor.realtime.base24prosa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.node.Action;

public class PosTransactionTest extends DriverTestCase {

	/**
	 * Remote messages with this header come back with a POS product indicator; ATM_HEADER, one
	 * character different, is refused for authorisations.
	 */
	static final String POS_HEADER = "ISO026000050";
	/**
	 * Fields given later through with() take the place of the same field here, as the short track
	 * 2 advice test shows by getting TRACK_1's expiry.
	 */
	static final String[] REMOTE_PURCHASE = { "3=000000", "4=000000012345", "7=1217200000", "11=000701", "12=200000", "13=1217", "14=2512", "22=901",
			"35=4152310012345678=2512101", "37=000000000701", "41=POS00001        ", "43=TIENDA EJEMPLO        CIUDAD MEXICO09 MX", "49=484",
			"60=TF01PROS+000" };
	/**
	 * Its expiry, 2612, follows the second ^ and differs from track 2's 2512, so the field 14 a
	 * test sees tells which track was read.
	 */
	static final String TRACK_1 = "45=B4152310012345678^APELLIDO/NOMBRE^2612101000000000000000000";

	/**
	 * stan fills field 11 and the tails of fields 37 and p2; with stan 000801, p2 is
	 * 1217:210000:0200:000000000801, and the test expects that same private field 2 on the
	 * driver's response to the TM.
	 */
	static Iso8583Post tmPurchase(int msg_type, String stan, String... more) {
		return tm(msg_type, with(new String[] { "2=4152310012345678", "3=000000", "4=000000012345", "7=1217210000", "11=" + stan, "12=210000", "13=1217",
				"14=2512", "15=1218", "22=901", "35=4152310012345678=2512101", "37=000000" + stan, "41=POS00001",
				"43=TIENDA EJEMPLO         CIUDAD MEXICO09MX", "49=484", "p1=21010121414C101", "p2=1217:210000:0200:000000" + stan }, more));
	}

	@Test
	public void purchaseFromTheRemoteGoesToTheTmAndItsAnswerBack() throws Exception {
		Base24Bem driver = start(new Base24Bem(), BEM);
		// With entry mode 011 and a track 2 of 2512 followed by zeros, the TM gets the card number
		// in field 2, expiry 2512 in field 14, no field 35 and terminal type 01.
		Iso8583Post to_tm = toTranmgr(driver.processTranReqFromInterchange(env, remote(driver, 0x200, POS_HEADER, with(REMOTE_PURCHASE, "22=011",
				"35=4152310012345678=25120000000000000000"))));
		assertEquals("4152310012345678", to_tm.getField(2));
		assertEquals("2512", to_tm.getField(14));
		assertFalse(to_tm.isFieldSet(35));
		assertEquals("01", to_tm.getPosDataCode().getTerminalType());

		// The 0210 keeps the remote's field 37, 000000000701, and takes field 38 from the TM's
		// answer.
		Iso8583Base24 to_remote = toRemote(driver.processTranReqRspFromTranmgr(env, answer(to_tm, "38=112233", "39=00")));
		assertEquals(0x210, to_remote.getMsgType());
		assertEquals(Header.ProductIndicator.POS, to_remote.getHeader().getField(Header.Field.PRODUCT_INDICATOR));
		assertEquals("000000000701", to_remote.getField(37));
		assertEquals("112233", to_remote.getField(38));
	}

	@Test
	public void prosaWithPreAuthSendsPurchasesToTheTmAsAuthorisations() throws Exception {
		// Turning the last token of PROSA from 0 to 1 makes a 0200 from the remote reach the TM as
		// an 0100, whose answer still goes back as an 0210.
		Base24Prosa driver = start(new Base24Prosa(), PROSA.substring(0, PROSA.length() - 1) + "1");
		Iso8583Post to_tm = toTranmgr(driver.processTranReqFromInterchange(env, remote(driver, 0x200, POS_HEADER, with(REMOTE_PURCHASE, "38=998877"))));
		assertEquals(0x100, to_tm.getMsgType());
		assertEquals("998877", to_tm.getField(38));
		assertEquals(0x210, toRemote(driver.processAuthReqRspFromTranmgr(env, answer(to_tm, "38=112236", "39=00"))).getMsgType());
	}

	@Test
	public void authorisationFromTheRemoteIsServedForPosOnly() throws Exception {
		Base24Bem driver = start(new Base24Bem(), BEM);
		// Field 126 of the remote's 0100 gives 212 in field 57 for the TM.
		Iso8583Post to_tm = toTranmgr(driver.processAuthReqFromInterchange(env, remote(driver, 0x100, POS_HEADER, with(REMOTE_PURCHASE,
				"126=112000000000000000000000000000000000"))));
		assertEquals("212", to_tm.getField(57));
		assertEquals(0x110, toRemote(driver.processAuthReqRspFromTranmgr(env, answer(to_tm, "38=112234", "39=00"))).getMsgType());

		// The same 0100 under ATM_HEADER is dropped: nothing goes either way and
		// AtmMsgTypeNotSupported is recorded.
		Action action = driver.processAuthReqFromInterchange(env, remote(driver, 0x100, ATM_HEADER, REMOTE_PURCHASE));
		assertTrue(action.getMsgsToTranmgr().isEmpty() && action.getMsgsToRemote().isEmpty());
		assertTrue(events().contains("AtmMsgTypeNotSupported"));
	}

	@Test
	public void purchaseFromTheTmGoesToTheRemoteUnlessItHasNoAmount() throws Exception {
		// Base24Prosa is run too, through the Base24Bem type start returns.
		for (Base24Bem driver : new Base24Bem[] { start(new Base24Bem(), BEM), start(new Base24Prosa(), PROSA) }) {
			Iso8583Base24 to_remote = toRemote(driver.processTranReqFromTranmgr(env, tmPurchase(0x200, "000801")));
			assertEquals(Header.ProductIndicator.POS, to_remote.getHeader().getField(Header.Field.PRODUCT_INDICATOR));
			assertEquals("000000012345", to_remote.getField(4));
			// The response repeats field 41 as the driver wrote it, and the TM gets back private
			// field 2 of its own request.
			Iso8583Post to_tm = toTranmgr(driver.processTranReqRspFromInterchange(env, remote(driver, 0x210, POS_HEADER, "3=000000", "4=000000012345",
					"11=000801", "37=000000000801", "38=112233", "39=00", "41=" + to_remote.getField(41))));
			assertEquals("1217:210000:0200:000000000801", to_tm.getPrivField(2));

			// A purchase with amount 000000000000 sends nothing to the remote.
			assertTrue(driver.processTranReqFromTranmgr(env, tmPurchase(0x200, "000802", "4=000000000000")).getMsgsToRemote().isEmpty());
		}
	}

	@Test
	public void authorisationFromTheTmGoesToTheRemoteAndBack() throws Exception {
		Base24Bem driver = start(new Base24Bem(), BEM);
		// Field 57 of 112 from the TM becomes a pre-auth hold of 212 in the remote's pre-auth
		// data.
		Iso8583Base24 to_remote = toRemote(driver.processAuthReqFromTranmgr(env, tmPurchase(0x100, "000803", "57=112")));
		assertEquals(0x100, to_remote.getMsgType());
		assertEquals("212", to_remote.getBase24PosPreauthData().getField(Base24PosPreauthData.Field.PREAUTH_HOLD));
		Iso8583Post to_tm = toTranmgr(driver.processAuthReqRspFromInterchange(env, remote(driver, 0x110, POS_HEADER, "11=000803", "38=112234", "39=00",
				"41=" + to_remote.getField(41))));
		assertEquals(0x110, to_tm.getMsgType());
		assertEquals("112234", to_tm.getField(38));
	}

	@Test
	public void advicesGoBothWays() throws Exception {
		Base24Bem driver = start(new Base24Bem(), BEM);
		// A remote advice with field 38 of 112241 is answered with an 0230 through the transaction
		// advice response path.
		Iso8583Post to_tm = toTranmgr(driver.processTranAdvFromInterchange(env, remote(driver, 0x220, POS_HEADER, with(REMOTE_PURCHASE, "38=112241"))));
		assertEquals(0x230, toRemote(driver.processTranAdvRspFromTranmgr(env, answer(to_tm, "39=00"))).getMsgType());

		// The TM's 0120 goes out with its field 38, and the remote's 0130 reaches the TM as an
		// 0130.
		Iso8583Base24 to_remote = toRemote(driver.processAuthAdvFromTranmgr(env, tmPurchase(0x120, "000804", "38=112235", "39=00")));
		assertEquals("112235", to_remote.getField(38));
		assertEquals(0x130, toTranmgr(driver.processAuthAdvRspFromInterchange(env, remote(driver, 0x130, POS_HEADER, "11=000804", "39=00",
				"41=" + to_remote.getField(41)))).getMsgType());
	}

	@Test
	public void prosaAnswersWithTheRequestsField121AndNoTrack1() throws Exception {
		Base24Prosa driver = start(new Base24Prosa(), PROSA);
		// The request carries track 1 in field 45 and a field 121; the answer drops field 45 and
		// repeats field 121.
		Iso8583Post to_tm = toTranmgr(driver.processTranReqFromInterchange(env, remote(driver, 0x200, POS_HEADER, with(REMOTE_PURCHASE, TRACK_1,
				"121=ABCDEFGHIJ0123456789"))));
		Iso8583Base24 to_remote = toRemote(driver.processTranReqRspFromTranmgr(env, answer(to_tm, "38=112235", "39=00")));
		assertFalse(to_remote.isFieldSet(45));
		assertEquals("ABCDEFGHIJ0123456789", to_remote.getField(121));
	}

	@Test
	public void prosaAdviceWithAShortTrack2TakesTheExpiryFromTrack1() throws Exception {
		Base24Prosa driver = start(new Base24Prosa(), PROSA);
		// With entry mode 021 and track 2 ending at the expiry, the TM's field 14 is 2612,
		// TRACK_1's expiry, not track 2's 2512.
		Iso8583Post to_tm = toTranmgr(driver.processTranAdvFromInterchange(env, remote(driver, 0x220, POS_HEADER, with(REMOTE_PURCHASE, "22=021",
				"35=4152310012345678=2512", "38=112242", TRACK_1))));
		assertEquals("4152310012345678", to_tm.getField(2));
		assertEquals("2612", to_tm.getField(14));
	}

	@Test
	public void prosaAnswersACheckOutAdviceWithTheAdviceResponseType() throws Exception {
		Base24Prosa driver = start(new Base24Prosa(), PROSA);
		// Field 38 of CK5518 turns the advice into an 0120 for the TM, answered through the
		// authorisation advice path yet still as an 0230 to the remote.
		Iso8583Post to_tm = toTranmgr(driver.processTranAdvFromInterchange(env, remote(driver, 0x220, POS_HEADER, with(REMOTE_PURCHASE, "38=CK5518"))));
		assertEquals(0x120, to_tm.getMsgType());
		assertEquals(0x230, toRemote(driver.processAuthAdvRspFromTranmgr(env, answer(to_tm, "39=00"))).getMsgType());
	}

	@Test
	public void reversalsGoBothWays() throws Exception {
		Base24Bem driver = start(new Base24Bem(), BEM);
		// Field 90 of the remote's reversal reaches the TM as original data elements with message
		// type 0200.
		Iso8583Post to_tm = toTranmgr(driver.processAcquirerRevAdvFromInterchange(env, remote(driver, 0x420, POS_HEADER, with(REMOTE_PURCHASE, "39=00",
				"90=020000000000070112172000000012170000000000"))));
		assertEquals("0200", to_tm.getOriginalDataElements().getMsgType());
		assertEquals(0x430, toRemote(driver.processAcquirerRevAdvRspFromTranmgr(env, answer(to_tm, "39=00"))).getMsgType());

		// The TM's reversal has its own field 90, read on the remote side as Tran Type 0200.
		Iso8583Base24 to_remote = toRemote(driver.processAcquirerRevAdvFromTranmgr(env, tmPurchase(0x420, "000806", "39=00",
				"90=020000080112172100000000000000000000000000")));
		assertEquals("0200", to_remote.getBase24OriginalDataElements().getField("Tran Type"));
		assertEquals(0x430, toTranmgr(driver.processAcquirerRevAdvRspFromInterchange(env, remote(driver, 0x430, POS_HEADER, "11=000806", "39=00",
				"41=" + to_remote.getField(41)))).getMsgType());
	}
}
