package belvidor.realtime.sdk.message;

/**
 * Stand-in for the SDK's ILengthFormatter: writes and reads the length prefix of a field.
 */
public interface ILengthFormatter {

	/** Reads the prefix at offset into length and returns the offset after it. */
	int fromMsg(byte[] in_msg, int offset, Int length) throws XFormatFailure;

	/** Writes the prefix for length at offset and returns the offset after it. */
	int toMsg(int length, byte[] out_msg_buf, int offset) throws XFormatFailure;

	boolean checkLength(int length);

	int getFormatLength();

	String describePacking();

	String describeFormat();

	String describeLen();
}
