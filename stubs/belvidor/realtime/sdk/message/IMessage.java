package belvidor.realtime.sdk.message;

/**
 * Stand-in for the SDK's IMessage: the marker of a message the host hands between nodes.
 */
public interface IMessage {
}
