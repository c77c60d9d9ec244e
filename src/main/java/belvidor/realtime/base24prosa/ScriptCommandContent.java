/*
 * Breaks one EMV script command into named fields, read in order. These are a 2-character LENGTH,
 * the CLA, INS, P1 and P2 codes of 2 characters each, and variable DATA whose prefix counts bytes
 * while the value is hex text. The layout is built once in a static block and shared by every
 * instance, with 256 as the message size. The nested classes give the field names, sample CLA and
 * INS values, and one-letter script type codes. toMsg drops the last byte of the parent's
 * serialized output.
 */
package belvidor.realtime.base24prosa;

import belvidor.realtime.sdk.message.LengthFormatter;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.IStreamFormatter;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldVar;
import belvidor.realtime.sdk.message.stream.StreamMessage;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.util.convert.Pack;

public class ScriptCommandContent extends StreamMessage
{
	public			
	ScriptCommandContent
	(
			)
	{
		super (MAX_SIZE, script_command_content);
	}

	/**
	 * Declared before the static block that fills it, so it is not null when the block adds to it.
	 */
	static protected
	StreamFormatterContainer   
	script_command_content = new StreamFormatterContainer ();

	static
	{
		// LENGTH is taken as 2 characters with no validation.
		IStreamFormatter length              = new StreamFormatterFieldFixed  ("LENGTH",                   Validator.getNone(),     2);
		IStreamFormatter cla                 = new StreamFormatterFieldFixed  ("CLA",	                   Validator.getAn(),       2);
		IStreamFormatter ins                 = new StreamFormatterFieldFixed  ("INS",	                   Validator.getAn(),       2);
		IStreamFormatter p1   	            	 = new StreamFormatterFieldFixed  ("P1",	                     Validator.getAn(),       2);
		IStreamFormatter p2   	      	       = new StreamFormatterFieldFixed  ("P2",	                     Validator.getAn(),       2);
		// The length decoded by getVarHex(2, 248) is doubled on read, and the character count is
		// halved on write and check, so a prefix of 3 covers 6 hex characters.
		IStreamFormatter data                = new StreamFormatterFieldVar    ("DATA",	                   Validator.getAns(),      new LengthFormatterHexData(LengthFormatter.getVarHex(2, 248)), false);

		script_command_content               .add (length);
		script_command_content               .add (cla);
		script_command_content               .add (ins);
		script_command_content               .add (p1);
		script_command_content               .add (p2);
		script_command_content               .add (data);
	}

	private static final int 
	MAX_SIZE = 256;

	// ----------------------------------------------------------------------------------------------
	public 
	static 
	class Field
	{
		public final static String LENGTH                   	   	= "LENGTH";
		public final static String CLA                          = "CLA";
		public final static String INS                 			    = "INS";
		public final static String P1                       	    = "P1";
		public final static String P2                    	        = "P2";
		public final static String DATA                      	  	= "DATA";
	}

	public static
	class FieldContents
	{
		/**
		 * Held as two-character hex text, matching the 2-character CLA and INS fields.
		 */
		public static final String _8C_CLA  = "8C";
		public static final String _84_CLA  = "84";
		public static final String _04_CLA  = "04";

		public static final String _16_INS  = "16";
		public static final String _24_INS  = "24";
		public static final String _DA_INS  = "DA";
	}


	public static
	class ScriptTypes
	{
		/**
		 * NO_CARD_DATA_SCRIPT and NO_PUT_DATA_SCRIPT share "N", and the two Y codes share "Y", so
		 * the value alone cannot tell either pair apart.
		 */
		public static final String NO_CARD_DATA_SCRIPT     = "N";
		public static final String NO_PUT_DATA_SCRIPT      = "N";

		public static final String CARD_DATA_SCRIPT        = "Y";
		public static final String PUT_DATA_SCRIPT         = "Y";

		public static final String PIN_CHANGE_SCRIPT       = "C";

		public static final String PIN_UNBLOCK_SCRIPT      = "U";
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
		// Drops the final byte of the serialized command, as the script stream classes do.
		return Pack.getData(data, 0, data.length-1);
			}
}
