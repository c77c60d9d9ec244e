package belvidor.realtime.sdk.node;

import java.util.ArrayList;
import java.util.List;

import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;

/**
 * Stand-in for the switch's Action: what a driver's handler asks the switch to do, the messages
 * to send to the transaction manager and to the remote, and the timers to start or stop.
 */
public class Action {

	private final List<Iso8583Post> msgs_to_tranmgr = new ArrayList<>();
	private final List<Iso8583> msgs_to_remote = new ArrayList<>();
	private final List<Timer> timers = new ArrayList<>();

	public Action() {
	}

	/**
	 * A message to the transaction manager and one to the remote, either null. The last two
	 * arguments are slots of the switch's that these drivers leave null.
	 */
	public Action(Iso8583Post msg_to_tranmgr, Iso8583 msg_to_remote, Object reserved1, Object reserved2) {
		putMsgToTranmgr(msg_to_tranmgr);
		putMsgToRemote(msg_to_remote);
	}

	public void putMsgToTranmgr(Iso8583Post msg) {
		if (msg != null)
			msgs_to_tranmgr.add(msg);
	}

	public void putMsgToRemote(Iso8583 msg) {
		if (msg != null)
			msgs_to_remote.add(msg);
	}

	public void putTimerAction(Timer timer) {
		timers.add(timer);
	}

	public List<Iso8583Post> getMsgsToTranmgr() {
		return msgs_to_tranmgr;
	}

	public List<Iso8583> getMsgsToRemote() {
		return msgs_to_remote;
	}

	public List<Timer> getTimerActions() {
		return timers;
	}

	/**
	 * Starts the timer user_ref, to run out after period ms with data, or stops it when the period
	 * is STOP.
	 */
	public static class Timer {

		public static final long STOP = -1;

		private final String user_ref;
		private final long period;
		private final Object data;

		public Timer(String user_ref, long period, Object data) {
			this.user_ref = user_ref;
			this.period = period;
			this.data = data;
		}

		public String getUserRef() {
			return user_ref;
		}

		public long getPeriod() {
			return period;
		}

		public Object getData() {
			return data;
		}
	}
}
