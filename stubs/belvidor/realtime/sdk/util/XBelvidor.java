package belvidor.realtime.sdk.util;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;

/**
 * Stand-in for the SDK's XBelvidor: the root of the SDK's checked exceptions. It carries the event
 * record that describes the failure.
 */
public class XBelvidor extends Exception {

	private AEventRecord event_record;

	public XBelvidor() {
	}

	public XBelvidor(String message) {
		super(message);
	}

	protected void setEventRecord(AEventRecord event) {
		event_record = event;
	}

	public AEventRecord getEventRecord() {
		return event_record;
	}
}
