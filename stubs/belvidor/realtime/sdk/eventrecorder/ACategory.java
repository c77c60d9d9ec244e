package belvidor.realtime.sdk.eventrecorder;

/**
 * Stand-in for the SDK's ACategory: the kind of an event (warning, error, ...).
 */
public abstract class ACategory {

	public String toString() {
		return getClass().getSimpleName();
	}
}
