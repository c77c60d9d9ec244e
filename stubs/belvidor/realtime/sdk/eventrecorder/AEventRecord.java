package belvidor.realtime.sdk.eventrecorder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the SDK's AEventRecord: one event for the host's event log, with its id,
 * categories, contexts, parameters and payload. A parameter source is an Integer (the index of a
 * given parameter) or a context class (the value of that context); without sources the given
 * parameters are the event's parameters.
 */
public abstract class AEventRecord {

	private final int event_id;
	private final ACategory[] categories;
	private final List<AContext> contexts = new ArrayList<>();
	private Object[] parameters;
	private final Object[] param_sources;
	private byte[] payload;

	protected AEventRecord(int event_id, String support_interface, int support_id, ACategory[] categories, AContext[] instance_contexts, Object[] parameters,
			Object[] param_sources, int[] closes, int[] closes_support_ids, byte[] payload) {
		this.event_id = event_id;
		this.categories = categories;
		if (instance_contexts != null)
			contexts.addAll(Arrays.asList(instance_contexts));
		this.parameters = parameters == null ? new Object[0] : parameters.clone();
		this.param_sources = param_sources;
		this.payload = payload;
	}

	protected static int getLowWord(int value) {
		return value & 0xFFFF;
	}

	public AContext getContext(Class context_class) {
		for (AContext context : contexts)
			if (context_class.isInstance(context))
				return context;
		return null;
	}

	public void addContext(AContext context) {
		if (context != null)
			contexts.add(context);
	}

	/** Sets parameter index; a byte[] value is the payload. */
	public void setDetail(int index, Object value) {
		if (value instanceof byte[]) {
			payload = (byte[]) value;
			return;
		}
		if (index >= parameters.length)
			parameters = Arrays.copyOf(parameters, index + 1);
		parameters[index] = value;
	}

	/** The parameters as the event's sources give them. */
	public List<Object> getParameters() {
		if (param_sources == null)
			return Arrays.asList(parameters);
		List<Object> values = new ArrayList<>();
		for (Object source : param_sources) {
			if (source instanceof Integer)
				values.add((Integer) source < parameters.length ? parameters[(Integer) source] : null);
			else
				values.add(getContext((Class) source));
		}
		return values;
	}

	public String toString() {
		return getClass().getSimpleName() + String.format(" %08X ", event_id) + Arrays.toString(categories) + " " + getParameters();
	}
}
