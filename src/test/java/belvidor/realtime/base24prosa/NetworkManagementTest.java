/*
 * Exercises sign-on, sign-off, echo test, cutoff and key exchange in the drivers. Each test feeds
 * a driver remote messages passed through the wire by remote(), then reads the returned Action for
 * messages to the remote, timers and their data, and the events printed since the last events()
 * call. A timer() result of Action.Timer.STOP means the action stops that timer, while null means
 * the action has no timer action for it.
 */
package belvidor.realtime.base24prosa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import belvidor.realtime.sdk.node.AInterchangeDriverEnvironment;
import belvidor.realtime.sdk.node.Action;

public class NetworkManagementTest extends DriverTestCase {

	@Test
	public void linkUpSignsOnAndTheAnswerCompletesIt() throws Exception {
		// The sign-on goes out on connect with the third token as 0 here and as 1 in the next
		// test.
		Base24Bem driver = start(new Base24Bem(), BEM.replace("1;1;1;", "1;1;0;"));
		Action action = driver.processInterchangeConnected(env);
		Iso8583Base24 sign_on = toRemote(action);
		assertEquals(0x800, sign_on.getMsgType());
		assertEquals("001", sign_on.getField(70));
		assertEquals(Long.valueOf(30000), timer(action, "auto sign on"));

		// An 0810 with response code 00 and code 001 in field 70 stops the auto sign on timer,
		// records SignedOn and makes the state command report signed on.
		action = driver.processNwrkMngReqRspFromInterchange(env, remote(driver, 0x810, NETWORK_HEADER, "7=1217133000", "11=133000", "39=00", "70=001"));
		assertEquals(Long.valueOf(Action.Timer.STOP), timer(action, "auto sign on"));
		assertTrue(events().contains("SignedOn"));
		assertEquals("Signed_on true signed_on_state 0 signed_off_state 0", driver.processGetCommand(env, "state"));

		// Closing sends one sign-off, code 002; a second close right after sends nothing.
		action = driver.processCloseCommand(env);
		assertEquals("002", toRemote(action).getField(70));
		assertTrue(driver.processCloseCommand(env).getMsgsToRemote().isEmpty());
	}

	@Test
	public void signOnOutstandingAtADisconnectIsSentAgainOnOpen() throws Exception {
		// The sign-on sent on connect is never answered, so after the disconnect the open command
		// sends code 001 again.
		Base24Bem driver = start(new Base24Bem(), BEM);
		assertEquals("001", toRemote(driver.processInterchangeConnected(env)).getField(70));
		driver.processInterchangeDisconnected(env);
		assertEquals("001", toRemote(driver.processOpenCommand(env)).getField(70));
	}

	@Test
	public void remoteRequestsAreAnsweredAndUnknownCodesRecorded() throws Exception {
		Base24Bem driver = start(new Base24Bem(), BEM);
		// A request with code 301 is answered with an 0810 carrying 00 and echoing field 11.
		Iso8583Base24 answer = toRemote(driver.processNwrkMngReqFromInterchange(env, remote(driver, 0x800, NETWORK_HEADER, "7=1217133300", "11=133300", "70=301")));
		assertEquals(0x810, answer.getMsgType());
		assertEquals("00", answer.getField(39));
		assertEquals("133300", answer.getField(11));

		// Code 999 gets no answer, only the UnsupportedNmi event; this request also has no field
		// 11.
		assertTrue(driver.processNwrkMngReqFromInterchange(env, remote(driver, 0x800, NETWORK_HEADER, "7=1217133400", "70=999")).getMsgsToRemote().isEmpty());
		assertTrue(events().contains("UnsupportedNmi"));
	}

	@Test
	public void automaticEchoTestStopsWhenUnanswered() throws Exception {
		// Under PROSA, a sign-on request from the remote arms the auto echo test timer at 60000.
		Base24Prosa driver = start(new Base24Prosa(), PROSA);
		Action action = driver.processNwrkMngReqFromInterchange(env, remote(driver, 0x800, NETWORK_HEADER, "7=1217134200", "11=134200", "70=001"));
		assertEquals(Long.valueOf(60000), timer(action, "auto echo test"));

		// The first expiry sends an echo test, code 301; the second, with no answer in between,
		// sends nothing, has no timer action and records EchoTestFailed.
		action = driver.processTimeout(env, "auto echo test", null);
		assertEquals("301", toRemote(action).getField(70));
		action = driver.processTimeout(env, "auto echo test", null);
		assertTrue(action.getMsgsToRemote().isEmpty());
		assertNull(timer(action, "auto echo test"));
		assertTrue(events().contains("EchoTestFailed"));
	}

	@Test
	public void masterSendsKeysAndExchangesTheSinkKeyAgainADayLater() throws Exception {
		// Role M in PROSA makes the driver send a sink key once its sign-on is answered; sent() is
		// used because the action is not checked for a single message.
		Base24Prosa driver = start(new Base24Prosa(), PROSA);
		Action action = driver.processNwrkMngReqRspFromInterchange(env, remote(driver, 0x810, NETWORK_HEADER, "7=1217135000", "11=135000", "39=00", "70=001"));
		Iso8583Base24 sink_key = sent(action, 0);
		assertEquals("162", sink_key.getField(70));
		// Field 11 begins with 2, field 120 holds the first six check digits of the sink node key
		// and field 123 its value under the parent in a CSM text.
		assertTrue(sink_key.getField(11).startsWith("2"));
		assertEquals(env.getSinkNodeKwp().getCheckDigits().substring(0, 6), sink_key.getField(120));
		assertEquals("CSM(MCL/KSM RCV/0000 ORG/1111 KD/" + env.getSinkNodeKwp().getValueUnderParent() + " CTP/1 )", sink_key.getField(123));

		// The remote's reply, code 162 with a CSM text and a field 11, arms the sink node key
		// exchange timer at 86400000.
		action = driver.processNwrkMngReqRspFromInterchange(env, remote(driver, 0x810, NETWORK_HEADER, "11=235100", "39=00", "70=162", "123=CSM(MCL/RSM) RSM"));
		assertEquals(Long.valueOf(86400000), timer(action, "sink node key exchange"));
		String first_key = env.getSinkNodeKwp().getValueUnderParent();

		// The expiry is given the timer's data; the driver makes and sends a new sink key and sets
		// the timer again with data equal to the new message's fields 120 and 123 joined.
		action = driver.processTimeout(env, "sink node key exchange", timerData(action, "sink node key exchange"));
		Iso8583Base24 new_key = toRemote(action);
		assertTrue(new_key.getField(123).contains(env.getSinkNodeKwp().getValueUnderParent()));
		assertTrue(!first_key.equals(env.getSinkNodeKwp().getValueUnderParent()));
		assertEquals(new_key.getField(120) + new_key.getField(123), timerData(action, "sink node key exchange"));
	}

	@Test
	public void nodeWithoutParentKeyRecordsTheFailureAndDoesTheRest() throws Exception {
		// The environment gets null where environmentFor passes KEK, so sink and source key
		// generation both fail.
		Base24Bem driver = new Base24Bem();
		driver.init(env = new AInterchangeDriverEnvironment("B24", BEM, true, true, null) {
		});
		// The sign-on still completes, but no key message is sent and no key exchange timer is
		// set.
		Action action = driver.processNwrkMngReqRspFromInterchange(env, remote(driver, 0x810, NETWORK_HEADER, "7=1217170000", "11=170000", "39=00", "70=001"));
		assertEquals(Long.valueOf(Action.Timer.STOP), timer(action, "auto sign on"));
		assertTrue(action.getMsgsToRemote().isEmpty());
		assertNull(timer(action, "sink node key exchange"));
		// Remote requests are still answered: code 001 with an 0810, code 161 with response code
		// 00.
		assertEquals(0x810, toRemote(driver.processNwrkMngReqFromInterchange(env, remote(driver, 0x800, NETWORK_HEADER, "7=1217170101", "11=170101",
				"70=001"))).getMsgType());
		assertEquals("00", toRemote(driver.processNwrkMngReqFromInterchange(env, remote(driver, 0x800, NETWORK_HEADER, "7=1217170102", "11=170102",
				"70=161"))).getField(39));
		// Neither the KEYEXCHANGE set command nor a key exchange timeout sets a timer, and no
		// Initiated event is recorded.
		assertTrue(driver.processSetCommand(env, "KEYEXCHANGE", null).getTimerActions().isEmpty());
		assertTrue(driver.processTimeout(env, "sink node key exchange", null).getTimerActions().isEmpty());
		String events = events();
		assertTrue(events.contains("SinkKeyGenerationFailed") && events.contains("SourceKeyGenerationFailed") && !events.contains("Initiated"));
	}

	@Test
	public void keyReplyWithoutAuditNumberIsRecorded() throws Exception {
		Base24Bem driver = start(new Base24Bem(), BEM);
		// Without field 11 the key reply sets no timer and records StanNotPresent, unlike the
		// reply with field 11 in the master test.
		Action action = driver.processNwrkMngReqRspFromInterchange(env, remote(driver, 0x810, NETWORK_HEADER, "39=00", "70=162", "123=CSM(MCL/RSM) RSM"));
		assertTrue(action.getTimerActions().isEmpty());
		assertTrue(events().contains("StanNotPresent"));
	}

	@Test
	public void slaveLoadsTheKeyItIsSentAndRefusesWrongCheckDigits() throws Exception {
		// Role S makes the driver check the key in field 123 against field 120: matching digits
		// load the key and answer 00, so its check digits then begin E8934A; other digits answer
		// 12, and no field 120 answers 05.
		Base24Prosa driver = start(new Base24Prosa(), PROSA.replace(";M;", ";S;"));
		String key = "123=CSM(MCL/KSM RCV/1111 ORG/0000 KD/41B1F3D154C3079A2CB4F6D696EB21E9 CTP/1 )";
		assertEquals("00", toRemote(driver.processNwrkMngReqFromInterchange(env, remote(driver, 0x800, NETWORK_HEADER, "11=100001", "70=162", "120=E8934A", key))).getField(39));
		assertEquals("E8934A", env.getSinkNodeKwp().getCheckDigits().substring(0, 6));
		assertEquals("12", toRemote(driver.processNwrkMngReqFromInterchange(env, remote(driver, 0x800, NETWORK_HEADER, "11=100002", "70=162", "120=123456", key))).getField(39));
		assertEquals("05", toRemote(driver.processNwrkMngReqFromInterchange(env, remote(driver, 0x800, NETWORK_HEADER, "11=100003", "70=162", key))).getField(39));
	}

	@Test
	public void cutoffAdviceIsAnsweredOnlyForCutoff() throws Exception {
		// A cutoff advice, code 201, is answered with an 0830 echoing field 15 and records
		// CutoffFromRemoteSuccessful.
		Base24BicIso driver = start(new Base24BicIso(), BICISO);
		Iso8583Base24 answer = toRemote(driver.processNwrkMngAdvFromInterchange(env, remote(driver, 0x820, NETWORK_HEADER, "7=1217140200", "11=140200", "15=1218", "70=201")));
		assertEquals(0x830, answer.getMsgType());
		assertEquals("1218", answer.getField(15));
		assertTrue(events().contains("CutoffFromRemoteSuccessful"));

		// An advice with code 301 gets no answer and records UnsupportedNmiForAdvice.
		assertTrue(driver.processNwrkMngAdvFromInterchange(env, remote(driver, 0x820, NETWORK_HEADER, "11=140300", "70=301")).getMsgsToRemote().isEmpty());
		assertTrue(events().contains("UnsupportedNmiForAdvice"));
	}
}
