package belvidor.realtime.sdk.message.stream;

import java.util.Hashtable;

/**
 * Stand-in for the SDK's StreamFormatterUtils.
 */
public class StreamFormatterUtils {

	/** System.arraycopy that refuses, naming the caller's field, to write past the buffer. */
	public static void arraycopy(IStreamFormatter caller, Hashtable fields, byte[] src, int src_pos, byte[] dst, int dst_pos, int len) throws XStreamBase {
		if (len < 0 || src_pos + len > src.length || dst_pos + len > dst.length)
			throw new XStreamUnableToConstruct("no room in the buffer for " + caller.toString("", fields));
		System.arraycopy(src, src_pos, dst, dst_pos, len);
	}
}
