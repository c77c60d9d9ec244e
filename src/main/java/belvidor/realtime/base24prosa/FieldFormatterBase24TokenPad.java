package belvidor.realtime.base24prosa;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.FieldFormatter;
import belvidor.realtime.sdk.message.ILengthFormatter;
import belvidor.realtime.sdk.message.XFormatFailure;

/**
 * Token field whose slot is always the length prefix (length_width characters) and max_len
 * characters: the prefix gives the length of the value, the value comes first and pad fills the
 * rest of the slot. Reading consumes the whole slot and keeps the value alone.
 */
public class FieldFormatterBase24TokenPad extends FieldFormatter
{
	private FieldFormatter	inner;
	private int				max_len;
	private byte			pad;
	private int				length_width;

	/**
	 * left_justify is the side of the value in its slot; the fill always follows the value.
	 */
	public FieldFormatterBase24TokenPad(FieldFormatter inner, int max_len, byte pad, boolean left_justify, int length_width)
	{
		this.inner			= inner;
		this.max_len		= max_len;
		this.pad			= pad;
		this.length_width	= length_width;
	}

	@Override
	public int toMsg(byte[] data, ILengthFormatter length_formatter, byte[] out_msg, int offset) throws XFormatFailure
	{
		int slot_end	= offset + length_width + max_len;
		int end			= inner.toMsg(data, length_formatter, out_msg, offset);

		if (end > slot_end || slot_end > out_msg.length)
			throw new XFormatFailure("Value longer than " + max_len);

		for (; end < slot_end; end++)
			out_msg[end] = pad;

		return slot_end;
	}

	@Override
	public int fromMsg(byte[] in_msg, int offset, ILengthFormatter length_formatter, Field field) throws XFormatFailure
	{
		int slot_end = offset + length_width + max_len;

		if (inner.fromMsg(in_msg, offset, length_formatter, field) > slot_end || slot_end > in_msg.length)
			throw new XFormatFailure("Token field overruns its " + max_len + " characters at " + offset);

		return slot_end;
	}

	@Override
	public String describe()
	{
		return "token pad " + max_len + " " + inner.describe();
	}
}
