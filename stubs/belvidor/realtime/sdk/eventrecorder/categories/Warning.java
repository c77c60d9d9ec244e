package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

/**
 * Stand-in for the SDK's Warning event category.
 */
public class Warning extends ACategory {

	private static final Warning instance = new Warning();

	public static Warning getInstance() {
		return instance;
	}
}
