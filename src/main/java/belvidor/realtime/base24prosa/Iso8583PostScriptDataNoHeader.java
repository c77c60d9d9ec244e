/*
 * Uses the same script stream as Iso8583PostScriptData but leaves out the header tag and script
 * ID. Each script is only a '|'-separated run of commands, each a 2-digit tag plus variable
 * content. The formatter tree is built once in the static block and shared by every instance, and
 * toMsg trims the last byte of the parent's output.
 */
package belvidor.realtime.base24prosa;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.IStreamFormatter;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldVar;
import belvidor.realtime.sdk.message.stream.StreamFormatterRepeat;
import belvidor.realtime.sdk.message.stream.StreamMessage;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.util.convert.Pack;

public class Iso8583PostScriptDataNoHeader extends StreamMessage
{
	public Iso8583PostScriptDataNoHeader()
	{
		super(MAX_SIZE, issuer_script);
	}

	/**
	 * Initialized before the static block that fills it; placing it after the block would leave it
	 * null when the block adds to it.
	 */
	static protected StreamFormatterContainer issuer_script = new StreamFormatterContainer();

	static
	{
		IStreamFormatter script_command_tag = new StreamFormatterFieldFixed ("Script Tag", Validator.getN(), 2);
		IStreamFormatter script_command_content = new StreamFormatterFieldVar("Script Command", Validator.getAn(), 256, true);

		StreamFormatterContainer script_command = new StreamFormatterContainer();
		script_command.add(script_command_tag);
		script_command.add(script_command_content);
		StreamFormatterContainer script_command_repeat = new StreamFormatterContainer();
		script_command_repeat.add(new StreamFormatterRepeat("Script Command Repeat", 100, '|', script_command));

		StreamFormatterContainer script = new StreamFormatterContainer();
		// The script container holds only the command repeat.
		script.add(script_command_repeat);

		issuer_script.add(new StreamFormatterRepeat("Seperate Scripts", 100, script));
	}

	private static final int MAX_SIZE = 2056;

	// ----------------------------------------------------------------------------------------------
	@Override
	public byte[] toMsg() throws XStreamBase
	{
		byte [] data = super.toMsg();
		// Same trim as Iso8583PostScriptData: the final serialized byte is dropped.
		return Pack.getData(data, 0, data.length-1);
	}
}
