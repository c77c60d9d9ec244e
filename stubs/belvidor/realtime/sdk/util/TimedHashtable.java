package belvidor.realtime.sdk.util;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the SDK's TimedHashtable: a Hashtable whose entries are dropped once they have been
 * kept for the retention period given in milliseconds.
 */
public class TimedHashtable extends Hashtable {

	private final long retention_ms;
	private final Hashtable<Object, Long> stored_at = new Hashtable<>();

	public TimedHashtable(long retention_ms) {
		this.retention_ms = retention_ms;
	}

	public synchronized Object put(Object key, Object value) {
		dropExpired();
		stored_at.put(key, System.currentTimeMillis());
		return super.put(key, value);
	}

	public synchronized Object get(Object key) {
		dropExpired();
		return super.get(key);
	}

	public synchronized Object remove(Object key) {
		dropExpired();
		stored_at.remove(key);
		return super.remove(key);
	}

	private void dropExpired() {
		long now = System.currentTimeMillis();
		for (Iterator<Map.Entry<Object, Long>> i = stored_at.entrySet().iterator(); i.hasNext();) {
			Map.Entry<Object, Long> entry = i.next();
			if (now - entry.getValue() >= retention_ms) {
				i.remove();
				super.remove(entry.getKey());
			}
		}
	}
}
