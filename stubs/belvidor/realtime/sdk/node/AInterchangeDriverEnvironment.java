package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.crypto.DesKwp;

/**
 * Stand-in for the switch's AInterchangeDriverEnvironment: what the switch gives a driver, its
 * interchange name and user parameter, whether it is a sink (sends requests to the remote) and a
 * source (takes requests from it), the names of those nodes, and the node's working keys, kept
 * under the parent key (key encrypting key) it was given.
 */
public abstract class AInterchangeDriverEnvironment {

	private final String name;
	private final String user_parameter;
	private final boolean sink;
	private final boolean source;
	private final String parent_key;
	private DesKwp sink_node_kwp;
	private DesKwp source_node_kwp;

	/** parent_key is the key encrypting key in hex, or null when the node has none. */
	protected AInterchangeDriverEnvironment(String name, String user_parameter, boolean sink, boolean source, String parent_key) {
		this.name = name;
		this.user_parameter = user_parameter;
		this.sink = sink;
		this.source = source;
		this.parent_key = parent_key;
	}

	public String getName() {
		return name;
	}

	public String getUserParameter() {
		return user_parameter;
	}

	public boolean isSinkNode() {
		return sink;
	}

	public boolean isSourceNode() {
		return source;
	}

	public String getSinkNodeName() {
		return name + "_sink";
	}

	public String getSourceNodeName() {
		return name + "_source";
	}

	public void generateSinkNodeKwp() throws Exception {
		sink_node_kwp = DesKwp.generate(parent_key);
	}

	public void generateSourceNodeKwp() throws Exception {
		source_node_kwp = DesKwp.generate(parent_key);
	}

	public DesKwp getSinkNodeKwp() {
		return sink_node_kwp;
	}

	public DesKwp getSourceNodeKwp() {
		return source_node_kwp;
	}

	/** Installs a key sent under the parent key; false when its check digits do not match. */
	public boolean loadSinkNodeKwp(String value_under_parent, String check_digits) throws Exception {
		DesKwp kwp = DesKwp.load(parent_key, value_under_parent, check_digits);
		if (kwp != null)
			sink_node_kwp = kwp;
		return kwp != null;
	}

	public boolean loadSourceNodeKwp(String value_under_parent, String check_digits) throws Exception {
		DesKwp kwp = DesKwp.load(parent_key, value_under_parent, check_digits);
		if (kwp != null)
			source_node_kwp = kwp;
		return kwp != null;
	}
}
