package belvidor.realtime.base24prosa;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;

import belvidor.realtime.example.ScriptedSwitch;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.node.AInterchangeDriverEnvironment;
import belvidor.realtime.sdk.node.Action;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Drives a driver as the switch does: init with an environment, messages from the remote through
 * their wire bytes and newMsg(byte[]), messages from the TM as built. The events recorded are
 * collected from standard output.
 */
public abstract class DriverTestCase {

	static final String KEK = "0123456789ABCDEFFEDCBA9876543210";
	static final String BEM = "1;1;1;SHRGRP01;FI01;PROS;TF01;PROS;484;5;0";
	static final String PROSA = BEM + ";1;60;M;00016;0";
	static final String BICISO = "1;1;1;SHRGRP01;FI01;NWK1;TF01;NWK1;840;ADDLDATA";
	static final String ATM_HEADER = "ISO016000050";
	static final String NETWORK_HEADER = "ISO006000050";

	private final PrintStream out = System.out;
	private final ByteArrayOutputStream recorded = new ByteArrayOutputStream();
	AInterchangeDriverEnvironment env;

	@Before
	public void recordEvents() {
		System.setOut(new PrintStream(recorded, true));
	}

	@After
	public void restoreOutput() {
		System.setOut(out);
	}

	AInterchangeDriverEnvironment environmentFor(String user_parameter) {
		return env = new AInterchangeDriverEnvironment("B24", user_parameter, true, true, KEK) {
		};
	}

	<D extends Base24Bem> D start(D driver, String user_parameter) throws Exception {
		driver.init(environmentFor(user_parameter));
		events();
		return driver;
	}

	/** The events recorded since the last call. */
	String events() {
		String text = recorded.toString();
		recorded.reset();
		return text;
	}

	static Iso8583Base24 remote(Base24Bem driver, int msg_type, String header, String... fields) throws Exception {
		Iso8583Base24 msg = ScriptedSwitch.build(driver.newMsg(), msg_type, Arrays.asList(fields));
		Header wire_header = new Header();
		wire_header.fromMsg(Transform.getData(header), 0);
		msg.putHeader(wire_header);
		return (Iso8583Base24) driver.newMsg(msg.toMsg());
	}

	static String[] with(String[] fields, String... more) {
		String[] all = Arrays.copyOf(fields, fields.length + more.length);
		System.arraycopy(more, 0, all, fields.length, more.length);
		return all;
	}

	/** The TM's answer to msg: the same fields, the response type, and fields. */
	static Iso8583Post answer(Iso8583Post msg, String... fields) throws Exception {
		Iso8583Post answer = new Iso8583Post();
		answer.fromMsg(msg.toMsg());
		return ScriptedSwitch.build(answer, msg.getMsgType() + 0x10, Arrays.asList(fields));
	}

	static Iso8583Post tm(int msg_type, String... fields) {
		return ScriptedSwitch.build(new Iso8583Post(), msg_type, Arrays.asList(fields));
	}

	/** The only message the action sends to the remote; it must be writable on the wire. */
	static Iso8583Base24 toRemote(Action action) throws Exception {
		org.junit.Assert.assertEquals(1, action.getMsgsToRemote().size());
		return sent(action, 0);
	}

	/** Message nr of those the action sends to the remote; it must be writable on the wire. */
	static Iso8583Base24 sent(Action action, int nr) throws Exception {
		action.getMsgsToRemote().get(nr).toMsg();
		return (Iso8583Base24) action.getMsgsToRemote().get(nr);
	}

	/** The only message the action sends to the TM. */
	static Iso8583Post toTranmgr(Action action) {
		org.junit.Assert.assertEquals(1, action.getMsgsToTranmgr().size());
		return action.getMsgsToTranmgr().get(0);
	}

	/** The period of the last timer action for user_ref, or null. */
	static Long timer(Action action, String user_ref) {
		Long period = null;
		for (Action.Timer timer : action.getTimerActions())
			if (timer.getUserRef().equals(user_ref))
				period = timer.getPeriod();
		return period;
	}

	static Object timerData(Action action, String user_ref) {
		Object data = null;
		for (Action.Timer timer : action.getTimerActions())
			if (timer.getUserRef().equals(user_ref))
				data = timer.getData();
		return data;
	}
}
