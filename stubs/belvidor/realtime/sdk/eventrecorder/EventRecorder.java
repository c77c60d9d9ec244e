package belvidor.realtime.sdk.eventrecorder;

import belvidor.realtime.sdk.eventrecorder.categories.Error;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Stand-in for the host's event recorder: it writes each event as one line to standard output.
 */
public class EventRecorder {

	public static void recordEvent(AEventRecord event) {
		System.out.println("EVENT " + event);
	}

	public static void recordEvent(Throwable t) {
		recordEvent(constructEventRecord(t));
	}

	/** The event an XBelvidor carries, or an error event naming the throwable. */
	public static AEventRecord constructEventRecord(Throwable t) {
		if (t instanceof XBelvidor && ((XBelvidor) t).getEventRecord() != null)
			return ((XBelvidor) t).getEventRecord();
		return new ExceptionEvent(t);
	}

	private static class ExceptionEvent extends AEventRecord {
		ExceptionEvent(Throwable t) {
			super(0, "EventRecorder", 0, new ACategory[] { Error.getInstance() }, null, new Object[] { t.toString() }, null, null, null, null);
		}
	}
}
