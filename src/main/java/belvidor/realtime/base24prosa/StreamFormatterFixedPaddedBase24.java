/*
 * Reads and writes one named byte field in a slot padded with '0' up to max_len, with an optional
 * length prefix ahead of the data. fromMsg reads the prefix if there is one and copies the data
 * into a new Field stored under field_name in the shared fields table. It then returns the
 * position just after the slot. toMsg takes that Field from the same table and writes the prefix,
 * the data and the fill. describeStruct builds the label used by describeStructure and toString,
 * and toString's text is what the extraction and construction errors carry.
 */
package belvidor.realtime.base24prosa;

import java.util.Hashtable;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.ILengthFormatter;
import belvidor.realtime.sdk.message.IValidator;
import belvidor.realtime.sdk.message.Int;
import belvidor.realtime.sdk.message.XFormatFailure;
import belvidor.realtime.sdk.message.stream.IStreamFormatter;
import belvidor.realtime.sdk.message.stream.StreamFormatterUtils;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.message.stream.XStreamLogicFailure;
import belvidor.realtime.sdk.message.stream.XStreamUnableToConstruct;
import belvidor.realtime.sdk.message.stream.XStreamUnableToExtract;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Formatter whose slot on the wire is max_len bytes after any length prefix, or the data's length
 * where a prefixed length is longer: the data first, then '0' fill. describeStruct labels it
 * "Var-Pad 0".
 */
public class StreamFormatterFixedPaddedBase24 implements IStreamFormatter {
	public StreamFormatterFixedPaddedBase24(	String				field_name,
									IValidator			validator, 
									int					max_len, 
									ILengthFormatter	length_formatter, 
									boolean				mandatory) {
		
		this.field_name			= field_name;
		this.validator			= validator;
		this.max_len			= max_len;
		this.length_formatter	= length_formatter;
		this.mandatory			= mandatory;
		// Built once for each formatter. toMsg copies its padding from the start of this buffer.
		pad_buffer				= Transform.getData(Pack.resize("", 260, '0', true));
		
	}

	public String describeStructure(String pre_str) {
		return pre_str + describeStruct() + "\n";
	}
	
	public int fromMsg(byte[] in_msg, int offset, Hashtable fields) throws XStreamBase {
		int	in_msg_len = in_msg.length;
		int pos			= offset;
		int	field_len;
		
		if (length_formatter != null) {
			try {
				Int	len = new Int();
				// The prefix is read first, and offset then moves past it. The data copy and any
				// error position therefore start after the prefix.
				pos = length_formatter.fromMsg(in_msg, pos, len);
				offset = pos;
				field_len = len.data;
			} catch (XFormatFailure err) {
				throw new XStreamUnableToExtract(in_msg, offset, describeStructure(""));
			}
			
			// The length must fit in the bytes left after the prefix. A negative or oversized
			// value is rejected before any array copy.
			if (field_len < 0 || field_len > in_msg_len - offset)
				throw new XStreamUnableToExtract(in_msg, offset, describeStructure(""));
			
			// Skips the whole max_len slot, not just field_len, so the '0' fill after the data is
			// consumed too; longer data is skipped whole. toMsg writes the same width.
			pos += Math.max(max_len, field_len);
		}
		else {
			// Without a prefix, every byte from offset to the end of the message is the field.
			// This formatter therefore consumes the rest of the message.
			pos = in_msg_len;
			field_len = pos - offset;
			
			if (field_len > max_len)
				throw new XStreamUnableToExtract(in_msg, offset, describeStructure(""));
		}

		Field field	= new Field();
		
		// Zero-length data leaves field.data null, which toMsg and toString treat as not set. That
		// is an error only when the field is mandatory.
		if (field_len == 0) {
			if (mandatory)
				throw new XStreamUnableToExtract(in_msg, offset, describeStructure(""));
		}
		else {
			field.data = new byte[field_len];
			System.arraycopy(in_msg, offset, field.data, 0, field_len);
		}
		
		// The field is stored before it is validated. When the check fails, the error text from
		// toString includes the rejected value.
		if (fields.put(field_name, field) != null)
			throw new XStreamLogicFailure(this, "Duplicate field found: '"+field_name+"'");
		
		if (field.data != null && validator != null && !validator.isValid(field))
			throw new XStreamUnableToExtract(in_msg, offset, toString("", fields));
			
		return pos;
	}

	/**
	 * Only the field name is registered, mapped to this formatter. The repeat-name table is left
	 * untouched.
	 */
	public void getValidNames(Hashtable valid_field_names, Hashtable valid_repeat_names) {
		valid_field_names.put(field_name, this);
	}
	
	/**
	 * Writes at offset and returns the position after the fill. For example, with a prefix and
	 * max_len 8, 3 data bytes give the prefix, the 3 bytes and 5 '0' bytes. 10 data bytes give the
	 * prefix and the 10 bytes with no fill.
	 */
	public int toMsg(Hashtable fields, byte[] out_msg_buf, int offset) throws XStreamBase {
		Field	field = (Field)fields.get(field_name);
		
		if (field == null || field.data == null) {
			if (mandatory)
				throw new XStreamLogicFailure(this, "Mandatory field not set: '"+field_name+"'");
		}
		else {
			// Validation runs before any byte is written, so a rejected field leaves out_msg_buf
			// unchanged.
			if (validator != null && !validator.isValid(field))
				throw new XStreamUnableToConstruct(toString("", fields));

			int	field_len = field.data.length;
			
			if (length_formatter != null) {
				// With a prefix, only the length formatter decides the allowed length, and that
				// length may exceed max_len.
				if (!length_formatter.checkLength(field_len))
					throw new XStreamUnableToConstruct(toString("", fields));
				
				try {
					offset = length_formatter.toMsg(field_len, out_msg_buf, offset);
				} catch (XFormatFailure err) {
					throw new XStreamUnableToConstruct(toString("", fields));
				}
			}
			else {
				// Without a prefix, data over max_len is rejected, so the slot written is exactly
				// max_len bytes.
				if (field_len > max_len)
					throw new XStreamUnableToConstruct(toString("", fields));
		
			}
		
			StreamFormatterUtils.arraycopy(this, fields, field.data, 0, out_msg_buf, offset, field_len);
			offset += field_len;
		}
		
		
		// Fill up to max_len. For example, max_len 8 with 3 data bytes gives 5 '0' bytes. An
		// absent field, or data of max_len or more, gets none.
		int	padding_len = 0;
		
		if(field != null && field.data != null){
			padding_len = Math.max(0, max_len - field.data.length);
		}
		
		StreamFormatterUtils.arraycopy(this, fields, pad_buffer, 0, out_msg_buf, offset, padding_len);
		offset +=padding_len;
		
		return offset;
	}

	public String toString(String pre_str, Hashtable fields) {
		Field	field	= (Field)fields.get(field_name);
		String	temp	= pre_str + describeStruct() + " = ";
		
		if (field == null || field.data == null)
			temp += "<not set>";
		else {
			// Data is shown as hex inside *[ ] when the validator's description starts with 'b'.
			// Otherwise it is shown as quoted text.
			if (validator != null && validator.describe().startsWith("b"))
				temp += "*[" + Transform.fromBinToHex(Transform.getString(field.data)) + "]";
			else
				temp += "'" + Transform.getString(field.data) + "'";
		}
		
		return temp + "\n";
	}
	
	
	//
	// Private
	//
	private String	describeStruct() {
		// For example, with no validator, max_len 8 and mandatory set, the label is "[Var-Pad 0
		// 8 M] : 'name'".
		String	ret_str = "[Var-Pad 0  ";

		if (validator != null)
			ret_str += validator.describe();
		else
			ret_str += "    ";

		ret_str += Integer.toString(max_len) + " ";
		if (mandatory) {
			ret_str += "M";
		}
		else {
			ret_str += "O";
		}
		
		ret_str += "] : '"+field_name+"'";
		
		return ret_str;
	}
	
	private String										field_name;
	private IValidator									validator			= null;
	private ILengthFormatter							length_formatter	= null;
	private int											max_len				= 0;
	private boolean										mandatory			= false;
	private byte[]										pad_buffer			= null;
}
