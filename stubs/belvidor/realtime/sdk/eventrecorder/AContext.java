package belvidor.realtime.sdk.eventrecorder;

/**
 * Stand-in for the SDK's AContext: what an event is about, such as an interchange.
 */
public abstract class AContext {
}
