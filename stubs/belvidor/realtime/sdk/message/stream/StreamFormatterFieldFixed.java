package belvidor.realtime.sdk.message.stream;

import java.util.Hashtable;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.IValidator;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Stand-in for the SDK's StreamFormatterFieldFixed: a field of a fixed width. It is either a
 * literal that is always written (and must be found when read), a value of exactly that width, or a
 * padded value: resized with the pad character as Pack.resize does, left-justified or not. The
 * value read back is the text on the wire, padding included; the validator checks the value
 * without its padding. An unset padded field is written as all padding, an unset exact one is
 * refused.
 */
public class StreamFormatterFieldFixed implements IStreamFormatter {

	private final String name;
	private final String literal;
	private final IValidator validator;
	private final int len;
	private final boolean padded;
	private final char pad;
	private final boolean left_justify;

	public StreamFormatterFieldFixed(String name, String literal) {
		this(name, literal, null, literal.length(), false, ' ', false);
	}

	public StreamFormatterFieldFixed(String name, IValidator validator, int len) {
		this(name, null, validator, len, false, ' ', false);
	}

	/** The last flag is the SDK's; this stand-in keeps the text read as it is either way. */
	public StreamFormatterFieldFixed(String name, IValidator validator, int len, char pad, boolean left_justify, boolean keep) {
		this(name, null, validator, len, true, pad, left_justify);
	}

	private StreamFormatterFieldFixed(String name, String literal, IValidator validator, int len, boolean padded, char pad, boolean left_justify) {
		this.name = name;
		this.literal = literal;
		this.validator = validator;
		this.len = len;
		this.padded = padded;
		this.pad = pad;
		this.left_justify = left_justify;
	}

	public String describeStructure(String pre_str) {
		return pre_str + "[Fixed " + (validator == null ? "lit" : validator.describe()) + " " + len + "] : '" + name + "'\n";
	}

	public int fromMsg(byte[] in_msg, int offset, Hashtable fields) throws XStreamBase {
		if (offset + len > in_msg.length)
			throw new XStreamUnableToExtract(in_msg, offset, describeStructure("").trim());
		Field field = new Field();
		field.data = Pack.getData(in_msg, offset, len);
		fields.put(name, field);
		String value = Transform.getString(field.data);
		if (literal != null ? !literal.equals(value) : !isValid(value))
			throw new XStreamUnableToExtract(in_msg, offset, toString("", fields).trim());
		return offset + len;
	}

	public void getValidNames(Hashtable valid_field_names, Hashtable valid_repeat_names) {
		valid_field_names.put(name, this);
	}

	public int toMsg(Hashtable fields, byte[] out_msg_buf, int offset) throws XStreamBase {
		Field field = (Field) fields.get(name);
		String value = literal;
		if (value == null && field != null && field.data != null)
			value = Transform.getString(field.data);

		if (value == null && !padded)
			throw new XStreamLogicFailure(this, "Field not set: '" + name + "'");
		if (literal == null && !isValid(value))
			throw new XStreamUnableToConstruct(toString("", fields).trim());
		if (padded)
			value = Pack.resize(value, len, pad, left_justify);
		else if (value.length() != len)
			throw new XStreamUnableToConstruct(toString("", fields).trim());

		StreamFormatterUtils.arraycopy(this, fields, Transform.getData(value), 0, out_msg_buf, offset, len);
		return offset + len;
	}

	public String toString(String pre_str, Hashtable fields) {
		Field field = (Field) fields.get(name);
		String value = field == null || field.data == null ? "<not set>" : "'" + Transform.getString(field.data) + "'";
		return describeStructure(pre_str).trim() + " = " + value + "\n";
	}

	private boolean isValid(String value) {
		if (value == null)
			return true;
		if (padded)
			value = Pack.strip(value, pad, left_justify, 0);
		Field field = new Field();
		field.data = Transform.getData(value);
		return validator.isValid(field);
	}
}
