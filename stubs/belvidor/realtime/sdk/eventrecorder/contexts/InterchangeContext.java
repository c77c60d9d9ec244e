package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.eventrecorder.AContext;

/**
 * Stand-in for the SDK's InterchangeContext: the interchange an event is about.
 */
public class InterchangeContext extends AContext {

	private final String interchange_name;

	public InterchangeContext(String interchange_name) {
		this.interchange_name = interchange_name;
	}

	public String toString() {
		return interchange_name;
	}
}
