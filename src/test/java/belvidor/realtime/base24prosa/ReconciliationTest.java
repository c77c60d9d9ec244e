/*
 * Tests how Base24 drivers handle reconciliation exchanges between the transaction manager and the
 * remote, checking message types, fields carried across and events recorded. The helpers tm,
 * remote, toRemote, toTranmgr, answer, events and timer come from DriverTestCase. Each test starts
 * a fresh driver, but within a test the driver keeps state between calls. For example, the 0500
 * sent after the 0810 carries field 74 of the earlier 0520, so the steps must run in the order
 * shown.
 */
package belvidor.realtime.base24prosa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.node.Action;
import belvidor.realtime.sdk.node.AInterchangeDriverEnvironment;

public class ReconciliationTest extends DriverTestCase {

	/**
	 * The tests look up the timer by this name and fire the timeout under it, so it must match the
	 * name the driver uses.
	 */
	static final String WAIT = "wait for recon msg from TM";

	Base24BicIso startBicIso(boolean source) throws Exception {
		Base24BicIso driver = new Base24BicIso();
		// Sets the inherited env field, so the helpers and later process calls use this
		// environment. The source flag is passed as its fourth argument, and the tests that expect
		// both roles pass true.
		env = new AInterchangeDriverEnvironment("B24", BICISO, true, source, KEK) {
		};
		driver.init(env);
		return driver;
	}

	@Test
	public void acquirerAdviceStartsCutoffThenReconciliation() throws Exception {
		Base24BicIso driver = startBicIso(false);
		// The 0520 is not forwarded. Instead the driver sends an 0800 cutoff with field 70 = 201
		// and holds the advice.
		Iso8583Base24 cutoff = toRemote(driver.processAcquirerReconAdvFromTranmgr(env, tm(0x520, "7=1217230000", "11=001001", "15=1218", "74=0000000010",
				"p2=1217:230000:0520:001001")));
		assertEquals(0x800, cutoff.getMsgType());
		assertEquals("201", cutoff.getField(70));

		// Once the 0810 approves the cutoff (39=00), the held advice goes out as an 0500 with
		// currency 840 and field 74 copied from the 0520.
		Iso8583Base24 request = toRemote(driver.processNwrkMngReqRspFromInterchange(env, remote(driver, 0x810, NETWORK_HEADER, "11=001001", "39=00",
				"70=201")));
		assertEquals(0x500, request.getMsgType());
		assertEquals("840", request.getField(50));
		assertEquals("0000000010", request.getField(74));

		// The 0510 answer becomes an 0530 to the TM carrying private field 2 of the original 0520.
		Iso8583Post to_tm = toTranmgr(driver.processAcquirerReconReqRspFromInterchange(env, remote(driver, 0x510, NETWORK_HEADER, "11=001001", "39=00",
				"66=1", "74=0000000010")));
		assertEquals(0x530, to_tm.getMsgType());
		assertEquals("1217:230000:0520:001001", to_tm.getPrivField(2));

		// A second 0510 with the same STAN, after the first was answered and with no field 39,
		// gives nothing to the TM and records the drop.
		assertTrue(driver.processAcquirerReconReqRspFromInterchange(env, remote(driver, 0x510, NETWORK_HEADER, "11=001001", "66=1")).getMsgsToTranmgr()
				.isEmpty());
		assertTrue(events().contains("AcqReconRspFromRemoteDropped"));
	}

	@Test
	public void nodeWithBothRolesWaitsForTheSecondAdvice() throws Exception {
		Base24BicIso driver = startBicIso(true);
		// With both roles, a lone 0522 sends nothing and starts the wait timer at 900000.
		Action action = driver.processCardIssuerReconAdvFromTranmgr(env, tm(0x522, "11=001004", "15=1218"));
		assertTrue(action.getMsgsToRemote().isEmpty());
		assertEquals(Long.valueOf(900000), timer(action, WAIT));

		// When the wait expires, the cutoff is sent anyway and the missing 0520 is logged.
		Iso8583Base24 cutoff = toRemote(driver.processTimeout(env, WAIT, null));
		assertEquals("201", cutoff.getField(70));
		assertTrue(events().contains("TimeOutWaitingForCorresponding0520"));

		// The 0520 arriving later stops the timer and still sends a 201 cutoff.
		action = driver.processAcquirerReconAdvFromTranmgr(env, tm(0x520, "11=001005", "15=1218"));
		assertEquals(Long.valueOf(Action.Timer.STOP), timer(action, WAIT));
		assertEquals("201", toRemote(action).getField(70));
	}

	@Test
	public void remoteReconciliationIsAnsweredThroughTheTm() throws Exception {
		Base24BicIso driver = startBicIso(true);
		// A remote 0500 is passed to the TM as an 0520.
		Iso8583Post to_tm = toTranmgr(driver.processAcquirerReconReqFromInterchange(env, remote(driver, 0x500, NETWORK_HEADER, "7=1217230600",
				"11=001005", "15=1218", "74=0000000050", "99=12345678901")));
		assertEquals(0x520, to_tm.getMsgType());

		// The TM's answer becomes an 0510 whose fields 99 and 74 come from the remote's 0500,
		// which the driver kept.
		Iso8583Base24 to_remote = toRemote(driver.processAcquirerReconAdvRspFromTranmgr(env, answer(to_tm, "66=1")));
		assertEquals(0x510, to_remote.getMsgType());
		assertEquals("12345678901", to_remote.getField(99));
		assertEquals("0000000050", to_remote.getField(74));

		// STAN 001007 matches no pending 0500 (that one was 001005), so nothing goes to the
		// remote.
		assertTrue(driver.processAcquirerReconAdvRspFromTranmgr(env, tm(0x530, "11=001007", "66=1")).getMsgsToRemote().isEmpty());
		assertTrue(events().contains("CannotSendReconRspToRemote"));
	}

	@Test
	public void bemAnswersReconciliationRequestsAndRefusesTheRest() throws Exception {
		Base24Bem driver = start(new Base24Bem(), BEM);
		// The BEM driver answers an 0500 itself, with field 66 = 9, and forwards nothing.
		Iso8583Base24 reply = toRemote(driver.processAcquirerReconReqFromInterchange(env, remote(driver, 0x500, NETWORK_HEADER, "11=000901", "15=1218",
				"99=12345678901")));
		assertEquals(0x510, reply.getMsgType());
		assertEquals("9", reply.getField(66));

		// An 0502 is refused to the remote with an 0512 and response code 06.
		reply = toRemote(driver.processCardIssuerReconReqFromInterchange(env, remote(driver, 0x502, NETWORK_HEADER, "11=000903", "15=1218")));
		assertEquals(0x512, reply.getMsgType());
		assertEquals("06", reply.getField(39));
		assertTrue(events().contains("MsgTypeNotSupported"));

		// A TM 0520 with private field 1 set is refused back to the TM as an 0530 with code 06.
		Iso8583Post to_tm = toTranmgr(driver.processAcquirerReconAdvFromTranmgr(env, tm(0x520, "11=000907", "15=1218", "p1=21120121014C002")));
		assertEquals(0x530, to_tm.getMsgType());
		assertEquals("06", to_tm.getField(39));
		assertTrue(events().contains("AtmMsgTypeNotSupported"));
	}
}
