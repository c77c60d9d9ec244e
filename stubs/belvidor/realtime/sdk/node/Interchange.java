package belvidor.realtime.sdk.node;

/**
 * Stand-in for the switch's Interchange. The drivers only name the type.
 */
public class Interchange {
}
