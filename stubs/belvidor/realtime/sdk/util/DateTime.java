package belvidor.realtime.sdk.util;

import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.TimeZone;

/**
 * Stand-in for the SDK's DateTime: the moment it was made, formatted on request.
 */
public class DateTime {

	private final Date now = new Date();
	private final TimeZone zone;

	/** Now, in local time. */
	public DateTime() {
		zone = TimeZone.getDefault();
	}

	/** Now, in GMT shifted by offset hours. */
	public DateTime(int offset) {
		zone = TimeZone.getTimeZone(ZoneOffset.ofHours(offset));
	}

	/** Formats with a SimpleDateFormat pattern, e.g. "MMddHHmmss". */
	public String get(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(zone);
		return format.format(now);
	}
}
