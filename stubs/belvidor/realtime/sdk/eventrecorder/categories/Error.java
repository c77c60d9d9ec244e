package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

/**
 * Stand-in for the SDK's Error event category.
 */
public class Error extends ACategory {

	private static final Error instance = new Error();

	public static Error getInstance() {
		return instance;
	}
}
