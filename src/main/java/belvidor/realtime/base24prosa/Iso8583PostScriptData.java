/*
 * Describes a stream of EMV issuer scripts as a tree of formatters, built once in a static block
 * and shared by every instance. Each script is a 4-character header tag, then a script ID whose
 * length prefix counts bytes while the data is hex text, then a run of commands. The run of
 * commands has '|' as its separator char, and each command is a 2-digit tag plus variable-length
 * content with 256 passed as its size. An outer formatter repeats whole scripts with no separator
 * char. toMsg serializes through the parent and drops the last byte.
 */
package belvidor.realtime.base24prosa;

import belvidor.realtime.sdk.message.LengthFormatter;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.IStreamFormatter;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldVar;
import belvidor.realtime.sdk.message.stream.StreamFormatterRepeat;
import belvidor.realtime.sdk.message.stream.StreamMessage;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.util.convert.Pack;

public class Iso8583PostScriptData extends StreamMessage
{
	public			
	Iso8583PostScriptData
	(
			)
	{
		super (MAX_SIZE, issuer_script);
	}

	/**
	 * The container must exist before the static block adds to it; text order ensures this.
	 */
	static protected
	StreamFormatterContainer   
	issuer_script = new StreamFormatterContainer ();
	
	static
	{
		IStreamFormatter script_header_tag               = new StreamFormatterFieldFixed ("Script Header Tag",                      Validator.getAn(),   4);
		// LengthFormatterHexData doubles the length decoded by the inner hex formatter, so an ID
		// whose prefix reads 4 spans 8 hex characters.
		IStreamFormatter script_id                       = new StreamFormatterFieldVar   ("Script ID",	                            Validator.getNone(), new LengthFormatterHexData(LengthFormatter.getVarHex(2, 4)), true);
		IStreamFormatter script_command_tag              = new StreamFormatterFieldFixed ("Script Tag",	                      	Validator.getN(),    2);
		IStreamFormatter script_command_content          = new StreamFormatterFieldVar   ("Script Command",	                      Validator.getAn(),   256,                                           true);

		StreamFormatterContainer script_command          = new StreamFormatterContainer ();
		script_command         .add (script_command_tag);
		script_command         .add (script_command_content);

		StreamFormatterContainer script_command_repeat   = new StreamFormatterContainer ();
		script_command_repeat  .add (new StreamFormatterRepeat ("Script Command Repeat",  100,  '|',  script_command));

		StreamFormatterContainer script                  = new StreamFormatterContainer ();
		script                 .add (script_header_tag);
		script                 .add (script_id);
		script                 .add (script_command_repeat);

		// The outer repeat gets no separator char, unlike the command repeat.
		issuer_script            .add (new StreamFormatterRepeat ("Seperate Scripts",    100,  script));
	}

	private static final int 
	MAX_SIZE = 2056;

	// ----------------------------------------------------------------------------------------------
	public 
	static 
	class Field
	{
		/**
		 * These strings must equal the names given to the formatters above, spelling included, or
		 * lookups by name will not match.
		 */
		public final static String SCRIPT_HEADER_TAG    	   	= "Script Header Tag";
		public final static String SCRIPT_ID                   	= "Script ID";
		public final static String SCRIPT_TAG                  	= "Script Tag";
		public final static String SCRIPT_COMMAND               = "Script Command";
		public final static String SCRIPT_COMMAND_REPEAT        = "Script Command Repeat";
		public final static String SEPERATE_SCRIPTS             = "Seperate Scripts";
	}

	// ----------------------------------------------------------------------------------------------
	@Override
	public
	byte[] 
	toMsg
	(
			) throws XStreamBase 
			{
		byte [] data = super.toMsg();
		// Keeps the first data.length - 1 bytes of the serialized stream, dropping the final byte.
		return Pack.getData(data, 0, data.length-1);
			}
}
