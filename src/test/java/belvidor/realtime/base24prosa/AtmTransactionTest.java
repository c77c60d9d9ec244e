package belvidor.realtime.base24prosa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import belvidor.realtime.sdk.extract.TranExtract;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.node.Action;

public class AtmTransactionTest extends DriverTestCase {

	static final String[] REMOTE_WITHDRAWAL = { "3=011000", "4=000000050000", "7=1217150000", "11=000201", "12=150000", "13=1217", "17=1217",
			"35=4152310012345678=2512101", "37=000000000201", "41=ATM00001        ", "43=BANCO EJEMPLO SUC 001 CIUDAD MEXICO09 MX", "49=484",
			"60=TF01PROS+000" };
	static final String ATM = "p1=21120121014C002";

	static Iso8583Post tmWithdrawal(String stan, String... more) {
		return tm(0x200, with(new String[] { "2=4152310012345678", "3=011000", "4=000000050000", "7=1217160000", "11=" + stan, "12=160000", "13=1217",
				"14=2512", "15=1218", "22=051", "32=12345678901", "37=000000" + stan, "41=ATM00001", "43=BANCO EJEMPLO SUC 002  CIUDAD MEXICO09MX",
				"49=484", ATM, "p2=1217:160000:0200:000000" + stan }, more));
	}

	@After
	public void noEarlyReversal() {
		System.clearProperty("belvidor.base24prosa.early_reversal");
	}

	@Test
	public void withdrawalFromTheRemoteGoesToTheTmAndItsAnswerBack() throws Exception {
		Base24Prosa driver = start(new Base24Prosa(), PROSA);
		Iso8583Post to_tm = toTranmgr(driver.processTranReqFromInterchange(env, remote(driver, 0x200, ATM_HEADER, with(REMOTE_WITHDRAWAL,
				"126=& 0000200092! 2500070 -000000000000001500-000000000000001500FI010-00000000000000150000016 Z "))));
		assertEquals("1217:150000:0200:000000000201", to_tm.getPrivField(2));
		assertEquals("ATM00001", to_tm.getField(41));
		assertEquals("00001500", to_tm.getStructuredData().get("TOKEN25_ORIGINAL_FEE"));

		Iso8583Base24 to_remote = toRemote(driver.processTranReqRspFromTranmgr(env, answer(to_tm, "38=654321", "39=00")));
		assertEquals(0x210, to_remote.getMsgType());
		assertEquals("654321", to_remote.getField(38));
		assertEquals("ATM00001        ", to_remote.getField(41));
		assertTrue(to_remote.getField(126).contains("! 2500070"));
	}

	@Test
	public void tmAnswerWithUnknownSwitchKeyIsDropped() throws Exception {
		Base24Bem driver = start(new Base24Bem(), BEM);
		Action action = driver.processTranReqRspFromTranmgr(env, tm(0x210, "39=00", ATM, "p2=1217:150900:0200:000000000299"));
		assertTrue(action.getMsgsToRemote().isEmpty());
		assertTrue(events().contains("SourceHashtableRetrievalFailed"));
	}

	@Test
	public void pinChangeFromTheRemoteIsAnAdministrativeRequest() throws Exception {
		Base24Prosa driver = start(new Base24Prosa(), PROSA);
		Iso8583Post to_tm = toTranmgr(driver.processTranReqFromInterchange(env, remote(driver, 0x200, ATM_HEADER, with(REMOTE_WITHDRAWAL, "3=960000",
				"126=& 0000200074! 0600052 100000000000000001161B899FA55D56E7960000000000000000"))));
		assertEquals(0x600, to_tm.getMsgType());
		assertEquals("920000", to_tm.getField(3));
		assertTrue(to_tm.getField(53).startsWith("\u0001\u001B\u0089\u009F\u00A5\u005D\u0056\u00E7\u0096"));

		Iso8583Base24 to_remote = toRemote(driver.processAdminReqRspFromTranmgr(env, answer(to_tm, "39=00")));
		assertEquals(0x210, to_remote.getMsgType());
		assertEquals("960000", to_remote.getField(3));
	}

	@Test
	public void withdrawalFromTheTmFindsItsAnswerUnderEveryDriver() throws Exception {
		for (Base24Bem driver : new Base24Bem[] { start(new Base24Bem(), BEM), start(new Base24BicIso(), BICISO), start(new Base24Prosa(), PROSA) }) {
			Iso8583Base24 to_remote = toRemote(driver.processTranReqFromTranmgr(env, tmWithdrawal("000301")));
			Iso8583Base24 answer = remote(driver, 0x210, ATM_HEADER, "3=011000", "4=000000050000", "11=000301", "17=1218", "37=000000000301", "38=654321",
					"39=00", "41=" + to_remote.getField(41), "61=FI01PROS1000P");
			Iso8583Post to_tm = toTranmgr(driver.processTranReqRspFromInterchange(env, answer));
			assertEquals(driver.getClass().getSimpleName(), "1217:160000:0200:000000000301", to_tm.getPrivField(2));
			assertEquals("00", to_tm.getField(39));
		}
	}

	@Test
	public void prosaQvTokenIsAsLongAsItsHeaderSays() throws Exception {
		Base24Prosa driver = start(new Base24Prosa(), PROSA);
		Iso8583Base24 to_remote = toRemote(driver.processTranReqFromTranmgr(env, tmWithdrawal("000310",
				"p22=<StructuredData><AccountNumber>5512345678</AccountNumber></StructuredData>")));
		TokenData tokens = new TokenData();
		tokens.fromMsg(to_remote.getField(126));
		assertTrue(tokens.getTokenData("QV").startsWith("! QV00073 TELC"));
		assertEquals(83, tokens.getTokenData("QV").length());
	}

	@Test
	public void zeroAmountWithdrawalFromTheTmIsNotSent() throws Exception {
		Base24Bem driver = start(new Base24Bem(), BEM);
		assertTrue(driver.processTranReqFromTranmgr(env, tmWithdrawal("000302", "4=000000000000")).getMsgsToRemote().isEmpty());
		assertEquals(1, driver.processTranReqFromTranmgr(env, tmWithdrawal("000303", "3=311000", "4=000000000000")).getMsgsToRemote().size());
	}

	@Test
	public void pinChangeFromTheTmGoesOutAsWithdrawalTypeAndComesBackAsAnAdministrativeAnswer() throws Exception {
		Base24Prosa driver = start(new Base24Prosa(), PROSA);
		Iso8583Post pin_change = tmWithdrawal("000304", "3=920000", "53=\u0001\u001B\u0089\u009F\u00A5\u005D\u0056\u00E7\u0096");
		pin_change.putMsgType(0x600);
		Iso8583Base24 to_remote = toRemote(driver.processAdminReqFromTranmgr(env, pin_change));
		assertEquals(0x200, to_remote.getMsgType());
		assertTrue(to_remote.getField(126).contains("1B899FA55D56E796"));

		Iso8583Post to_tm = toTranmgr(driver.processTranReqRspFromInterchange(env, remote(driver, 0x210, ATM_HEADER, "3=960000", "4=000000000000",
				"11=000304", "17=1218", "37=000000000304", "39=00", "41=ATM00001        ", "61=FI01PROS1000P")));
		assertEquals(0x610, to_tm.getMsgType());
		assertEquals("920000", to_tm.getField(3));
	}

	@Test
	public void advicesGoBothWaysAndDeclinedChipAdvicesAreAnsweredAtOnce() throws Exception {
		Base24Bem driver = start(new Base24Bem(), BEM);
		Iso8583Base24 advice = remote(driver, 0x220, ATM_HEADER, REMOTE_WITHDRAWAL);
		Iso8583Post to_tm = toTranmgr(driver.processTranAdvFromInterchange(env, advice));
		assertEquals(0x230, toRemote(driver.processTranAdvRspFromTranmgr(env, answer(to_tm, "39=00"))).getMsgType());

		Iso8583Post tm_advice = tmWithdrawal("000402", "39=00");
		tm_advice.putMsgType(0x220);
		Iso8583Base24 to_remote = toRemote(driver.processTranAdvFromTranmgr(env, tm_advice));
		assertEquals("1", to_remote.getField(125));
		assertEquals(0x230, toTranmgr(driver.processTranAdvRspFromInterchange(env, remote(driver, 0x230, ATM_HEADER, "11=000402", "39=00",
				"41=" + to_remote.getField(41)))).getMsgType());

		tm_advice = tmWithdrawal("000403", "39=05");
		tm_advice.putMsgType(0x220);
		tm_advice.putPrivField(25, "<IccData><IccRequest><CvmResults>420100</CvmResults></IccRequest></IccData>");
		Action action = driver.processTranAdvFromTranmgr(env, tm_advice);
		assertTrue(action.getMsgsToRemote().isEmpty());
		assertEquals("00", toTranmgr(action).getField(39));
		assertEquals(0x230, toTranmgr(action).getMsgType());
	}

	@Test
	public void reversalFromTheRemoteKeysItsOriginalAsTheLogHoldsIt() throws Exception {
		Base24Bem driver = start(new Base24Bem(), BEM);
		Iso8583Post original = tm(0x220, "p2=1217:180000:0220:000000000501");
		TranExtract.putTran(env.getSourceNodeName(), original.getPrivField(2), original);
		String found = "90=022000000000050112171800000012170000000000", missing = "90=020000000000059912171801000012170000000000";

		Iso8583Post to_tm = toTranmgr(driver.processAcquirerRevAdvFromInterchange(env, remote(driver, 0x420, ATM_HEADER, "11=000502", "12=180100",
				"13=1217", "37=000000000501", "41=ATM00001        ", found)));
		assertEquals("1217:180000:0220:000000000501", to_tm.getPrivField(11));
		assertEquals("0220", to_tm.getOriginalDataElements().getMsgType());
		to_tm = toTranmgr(driver.processAcquirerRevAdvFromInterchange(env, remote(driver, 0x420, ATM_HEADER, "11=000503", "12=180200", "13=1217",
				"37=000000000599", "41=ATM00001        ", missing)));
		assertEquals("1217:180100:0200:000000000599", to_tm.getPrivField(11));
		assertEquals("0200", to_tm.getOriginalDataElements().getMsgType());
	}

	@Test
	public void prosaGivesTheTmTheOriginalDateAndTimeOfAReversal() throws Exception {
		Base24Prosa driver = start(new Base24Prosa(), PROSA);
		Iso8583Post to_tm = toTranmgr(driver.processAcquirerRevAdvFromInterchange(env, remote(driver, 0x420, ATM_HEADER, with(REMOTE_WITHDRAWAL, "39=17",
				"90=0200000321      12171405000012170000000000"))));
		assertEquals("1217140500", to_tm.getField(90).substring(10, 20));
	}

	@Test
	public void reversalFromTheTmCarriesItsOriginalAndFindsItsAnswer() throws Exception {
		Base24Bem driver = start(new Base24Bem(), BEM);
		driver.processTranReqFromTranmgr(env, tmWithdrawal("000504"));
		Iso8583Post reversal = tmWithdrawal("000505", "39=32", "90=020000050412171600000000000000000000000000", "95=000000020000000000020000D00000500C00000000");
		reversal.putMsgType(0x420);
		Iso8583Base24 to_remote = toRemote(driver.processAcquirerRevAdvFromTranmgr(env, reversal));
		assertEquals("0200" + "000000000504" + "1217" + "16000000" + "1218" + "0000000000", to_remote.getField(90));
		assertEquals("000000020500", to_remote.getBase24ReplacementAmounts().getField("actual amt"));

		Iso8583Post to_tm = toTranmgr(driver.processAcquirerRevAdvRspFromInterchange(env, remote(driver, 0x430, ATM_HEADER, "11=000505", "39=00",
				"41=" + to_remote.getField(41))));
		assertEquals("1217:160000:0200:000000000505", to_tm.getPrivField(2));
	}

	@Test
	public void prosaAnswersReversalsWithoutEchoDataAndUndoesALateApproval() throws Exception {
		Base24Prosa driver = start(new Base24Prosa(), PROSA);
		driver.processTranReqFromTranmgr(env, tmWithdrawal("000601"));
		Iso8583Post reversal = tmWithdrawal("000602", "39=68", "37=000000000601", "90=020000060112171600000000000000000000000000");
		reversal.putMsgType(0x420);
		Action action = driver.processAcquirerRevAdvFromTranmgr(env, reversal);
		assertEquals(0x430, toTranmgr(action).getMsgType());
		assertTrue(action.getMsgsToRemote().isEmpty());

		action = driver.processTranReqRspFromInterchange(env, remote(driver, 0x210, ATM_HEADER, "3=011000", "4=000000050000", "11=000601", "37=000000000601",
				"38=654321", "39=00", "41=ATM00001        ", "61=FI01PROS1000P"));
		assertTrue(action.getMsgsToTranmgr().isEmpty());
		assertEquals(0x420, toRemote(action).getMsgType());

		System.setProperty("belvidor.base24prosa.early_reversal", "true");
		driver.processResyncCommand(env);
		assertEquals(0x420, toRemote(driver.processAcquirerRevAdvFromTranmgr(env, reversal)).getMsgType());
	}

	@Test
	public void administrativeAdviceIsAnsweredAtOnce() throws Exception {
		Base24Prosa driver = start(new Base24Prosa(), PROSA);
		Iso8583Post to_tm = toTranmgr(driver.processAdminAdvFromTranmgr(env, tm(0x620, "11=000604", "p2=1217:190300:0620:000000000604")));
		assertEquals(0x630, to_tm.getMsgType());
		assertEquals("00", to_tm.getField(39));
		assertEquals("1217:190300:0620:000000000604", to_tm.getPrivField(2));
	}

	@Test
	public void approvalWithATokenThatDoesNotParseIsDeclinedToTheTm() throws Exception {
		Base24Prosa driver = start(new Base24Prosa(), PROSA);
		driver.processTranReqFromTranmgr(env, tmWithdrawal("000305"));
		Iso8583Post to_tm = toTranmgr(driver.processTranReqRspFromInterchange(env, remote(driver, 0x210, ATM_HEADER, "3=011000", "4=000000050000",
				"11=000305", "37=000000000305", "38=654321", "39=00", "41=ATM00001        ", "61=FI01PROS1000P", "126=& 0000200022! B10000X 105 FI01")));
		assertEquals("96", to_tm.getField(39));
		assertEquals("B0", to_tm.getPrivField(6));
		assertTrue(events().contains("TokenParseFailure"));
		assertFalse(to_tm.isFieldSet(30));
	}
}
