package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

/**
 * Stand-in for the SDK's OperationalIssue event category.
 */
public class OperationalIssue extends ACategory {

	private static final OperationalIssue instance = new OperationalIssue();

	public static OperationalIssue getInstance() {
		return instance;
	}
}
