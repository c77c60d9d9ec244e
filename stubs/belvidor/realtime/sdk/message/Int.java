package belvidor.realtime.sdk.message;

/**
 * Stand-in for the SDK's Int: an int a method hands back through its parameter.
 */
public class Int {

	public int data;
}
