package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.FieldFormatter;
import belvidor.realtime.sdk.message.ILengthFormatter;
import belvidor.realtime.sdk.message.IValidator;
import belvidor.realtime.sdk.message.XFormatFailure;

/**
 * Stand-in for the SDK's Formatter: one bitmap field's length formatter, field formatter and
 * validator.
 */
public class Formatter {

	private final ILengthFormatter length_formatter;
	private final FieldFormatter field_formatter;
	private final IValidator validator;

	public Formatter(ILengthFormatter length_formatter, FieldFormatter field_formatter, IValidator validator) {
		this.length_formatter = length_formatter;
		this.field_formatter = field_formatter;
		this.validator = validator;
	}

	/** Writes field at offset (no data counts as empty); returns the offset after it. */
	public int toMsg(Field field, byte[] msg, int offset) throws XFormatFailure {
		if (!validator.isValid(field))
			throw new XFormatFailure("Invalid characters for " + describeType());
		return field_formatter.toMsg(field.data == null ? new byte[0] : field.data, length_formatter, msg, offset);
	}

	/** Reads field at offset; returns the offset after it. */
	public int fromMsg(byte[] msg, int offset, Field field) throws XFormatFailure {
		offset = field_formatter.fromMsg(msg, offset, length_formatter, field);
		if (!validator.isValid(field))
			throw new XFormatFailure("Invalid characters for " + describeType());
		return offset;
	}

	public String describeType() {
		return validator.describe() + " " + length_formatter.describeFormat() + " " + length_formatter.describeLen() + " " + field_formatter.describe();
	}
}
