/*
 * Builds and parses a bitmap message in which every position with a formatter takes space in the
 * byte stream, whether or not its field is present. toMsg sets one bitmap bit per present field
 * and writes the bitmap through formatters[0]. It then writes each formatted position, passing
 * empty_field for absent ones, and trims the buffer to the bytes used. fromMsg reads the bitmap
 * and every formatted position in sequence, then clears the fields whose bit is off.
 */
package belvidor.realtime.base24prosa;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.bitmap.BitmapMessage;
import belvidor.realtime.sdk.message.bitmap.Formatter;
import belvidor.realtime.sdk.message.bitmap.XBitmapUnableToConstruct;
import belvidor.realtime.sdk.message.bitmap.XBitmapUnableToExtract;

public class Base24EmvBitmapMessage extends BitmapMessage
{
	// -----------
	// Attributes
	// -----------
	private int msg_size;

	public Base24EmvBitmapMessage(Formatter[] formatters, int msg_size)
	{
		super(formatters);
		this.msg_size = msg_size;
	}

	// ----------------
	// Public Methods
	// ---------------

	@Override
	public byte[] toMsg() throws belvidor.realtime.sdk.util.XBelvidor
	{
		int nr_fields = fields.length;
		Field bitmap;
		int byte_nr = -1;

		// written for absent fields that still have a formatter
		Field empty_field = new Field(0);
		int bit_val = 1;

		// -------------
		// Construct bitmap
		// ------------------
		bitmap = new Field(((nr_fields - 2) / 8) + 1);

		for (int i = 1; i < nr_fields; i++)
		{
			// ------------------------------------
			// Inner loop - create a bitmap byte
			// ---------------------------------
			if (bit_val == 1)
			{
				bit_val = 0x80;
				byte_nr++; // move on to the next bitmap byte
			}
			else
			{
				bit_val >>>= 1;
			}

			if (fields[i] != null)
			{
				bitmap.data[byte_nr] |= bit_val;
			}
		}

		byte[] msg = new byte[msg_size];

		int offset = 0;
		int i;

		// ----------------------
		// Convert bitmap to msg
		// ---------------------
		try
		{
			offset = formatters[0].toMsg(bitmap, msg, offset);
			i = 1;
		}
		catch (belvidor.realtime.sdk.message.XFormatFailure e)
		{
			throw new XBitmapUnableToConstruct(this, "0", formatters[0].describeType(), bitmap.data, msg);
		}

		// -----------------------------
		// Convert message fields to msg
		// ----------------------------
		try
		{
			for (; i <= nr_fields - 1; i++)
			{
				if (fields[i] != null)
				{
					offset = formatters[i].toMsg(fields[i], msg, offset);
				}
				else if (formatters[i] != null)
				{
					offset = formatters[i].toMsg(empty_field, msg, offset);
				}
			}
		}
		catch (belvidor.realtime.sdk.message.XFormatFailure e)
		{
			throw new XBitmapUnableToConstruct(this, "bitmap", formatters[i].describeType(), (fields[i] != null ? fields[i] : empty_field).data, msg);
		}

		if (offset != msg.length)
		{
			byte[] new_msg = new byte[offset];
			System.arraycopy(msg, 0, new_msg, 0, offset); // reset msg to correct size
			msg = new_msg;
		}

		return msg;
	}

	public int fromMsg(byte[] msg, int offset) throws belvidor.realtime.sdk.util.XBelvidor
	{
		// Returns 0, not the offset, when there is no message or nothing left to read, and leaves
		// fields untouched.
		if (msg == null || offset == msg.length)
		{
			return 0;
		}

		Field bitmap = new Field();

		int i;
		try
		{
			offset = formatters[0].fromMsg(msg, offset, bitmap);
			i = 1;
		}
		catch (belvidor.realtime.sdk.message.XFormatFailure e)
		{
			throw new XBitmapUnableToExtract(this, "bitset", formatters[0].describeType(), offset, msg);
		}

		try
		{
			// Every formatted position is parsed regardless of the bitmap, because absent fields
			// still occupy their formatted space; the bitmap is applied afterwards.
			for (; i < fields.length; i++)
			{
				if (formatters[i] != null)
				{
					fields[i] = new Field();
					offset = formatters[i].fromMsg(msg, offset, fields[i]);
				}
			}
		}
		catch (belvidor.realtime.sdk.message.XFormatFailure e)
		{
			// The field that failed is dropped before rethrowing; positions parsed earlier keep
			// their values.
			fields[i] = null;
			throw new XBitmapUnableToExtract(this, String.valueOf(i), formatters[i].describeType(), offset, msg);
		}

		int bitmap_byte = 0;
		int byte_nr = 0;
		int bit_val = 1;

		for (i = 1; i < fields.length; i++)
		{
			if (bit_val == 1)
			{
				bit_val = 0x80;

				// A bitmap shorter than the field count makes later positions read as zero, so
				// their parsed fields are cleared.
				if (byte_nr < bitmap.data.length)
				{
					bitmap_byte = bitmap.data[byte_nr++];
				}
				else
				{
					bitmap_byte = 0; // trailing bitmap bytes not in message
				}
			}
			else
			{
				bit_val >>= 1;
			}

			if ((bitmap_byte & bit_val) == 0)
			{
				fields[i] = null;
			}
		}

		return offset;
	}
}
