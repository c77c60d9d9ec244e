package belvidor.realtime.sdk.message.stream;

import java.util.Hashtable;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.ILengthFormatter;
import belvidor.realtime.sdk.message.IValidator;
import belvidor.realtime.sdk.message.Int;
import belvidor.realtime.sdk.message.XFormatFailure;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Stand-in for the SDK's StreamFormatterFieldVar: a field of up to max_len characters that ends
 * where its delimiter is (written after the value, set or not), or after the length its length
 * formatter gives, or else at the end of the text. The boolean of the SDK's constructors changes
 * nothing here. An unset field without a delimiter writes nothing.
 */
public class StreamFormatterFieldVar implements IStreamFormatter {

	private final String name;
	private final IValidator validator;
	private final int max_len;
	private final ILengthFormatter length_formatter;
	private final Character delimiter;

	public StreamFormatterFieldVar(String name, IValidator validator, int max_len, boolean flag) {
		this(name, validator, max_len, null, null);
	}

	public StreamFormatterFieldVar(String name, IValidator validator, int max_len, boolean flag, char delimiter) {
		this(name, validator, max_len, null, delimiter);
	}

	public StreamFormatterFieldVar(String name, IValidator validator, ILengthFormatter length_formatter, boolean flag) {
		this(name, validator, Integer.MAX_VALUE, length_formatter, null);
	}

	private StreamFormatterFieldVar(String name, IValidator validator, int max_len, ILengthFormatter length_formatter, Character delimiter) {
		this.name = name;
		this.validator = validator;
		this.max_len = max_len;
		this.length_formatter = length_formatter;
		this.delimiter = delimiter;
	}

	public String describeStructure(String pre_str) {
		String end = delimiter != null ? "'" + delimiter + "'" : length_formatter != null ? length_formatter.describeLen() : "..." + max_len;
		return pre_str + "[Var " + validator.describe() + " " + end + "] : '" + name + "'\n";
	}

	public int fromMsg(byte[] in_msg, int offset, Hashtable fields) throws XStreamBase {
		int start = offset;
		int end = in_msg.length;
		int next = end;
		if (length_formatter != null) {
			try {
				Int length = new Int();
				start = length_formatter.fromMsg(in_msg, offset, length);
				end = next = start + length.data;
			} catch (XFormatFailure e) {
				throw new XStreamUnableToExtract(in_msg, offset, e.getMessage());
			}
		} else if (delimiter != null) {
			for (end = offset; end < in_msg.length && in_msg[end] != delimiter; end++)
				;
			next = Math.min(end + 1, in_msg.length);
		}
		if (end > in_msg.length || end - start > max_len)
			throw new XStreamUnableToExtract(in_msg, offset, describeStructure("").trim());

		Field field = new Field();
		field.data = Pack.getData(in_msg, start, end - start);
		fields.put(name, field);
		if (!validator.isValid(field))
			throw new XStreamUnableToExtract(in_msg, offset, toString("", fields).trim());
		return next;
	}

	public void getValidNames(Hashtable valid_field_names, Hashtable valid_repeat_names) {
		valid_field_names.put(name, this);
	}

	public int toMsg(Hashtable fields, byte[] out_msg_buf, int offset) throws XStreamBase {
		Field field = (Field) fields.get(name);
		byte[] data = field == null || field.data == null ? new byte[0] : field.data;
		if (data.length > max_len || !validator.isValid(field == null ? new Field() : field))
			throw new XStreamUnableToConstruct(toString("", fields).trim());

		if (length_formatter != null) {
			try {
				offset = length_formatter.toMsg(data.length, out_msg_buf, offset);
			} catch (XFormatFailure e) {
				throw new XStreamUnableToConstruct(toString("", fields).trim());
			}
		}
		StreamFormatterUtils.arraycopy(this, fields, data, 0, out_msg_buf, offset, data.length);
		offset += data.length;
		if (delimiter != null) {
			StreamFormatterUtils.arraycopy(this, fields, Transform.getData(delimiter.toString()), 0, out_msg_buf, offset, 1);
			offset++;
		}
		return offset;
	}

	public String toString(String pre_str, Hashtable fields) {
		Field field = (Field) fields.get(name);
		String value = field == null || field.data == null ? "<not set>" : "'" + Transform.getString(field.data) + "'";
		return describeStructure(pre_str).trim() + " = " + value + "\n";
	}
}
