package belvidor.realtime.sdk.extract;

import java.util.Hashtable;
import java.util.Map;

import belvidor.realtime.sdk.message.bitmap.Iso8583Post;

/**
 * Stand-in for the switch's transaction log lookup. The log is kept in memory: the switch (the
 * example host) puts each transaction it is given under its node name and switch key.
 */
public class TranExtract {

	private static final Map<String, Iso8583Post> tran_log = new Hashtable<>();

	public static void putTran(String node_name, String switch_key, Iso8583Post tran) {
		tran_log.put(node_name + "|" + switch_key, tran);
	}

	public static Iso8583Post getTran(String node_name, String switch_key) throws XExtractTranNotFound {
		Iso8583Post tran = tran_log.get(node_name + "|" + switch_key);
		if (tran == null)
			throw new XExtractTranNotFound("No transaction " + switch_key + " for " + node_name);
		return tran;
	}
}
