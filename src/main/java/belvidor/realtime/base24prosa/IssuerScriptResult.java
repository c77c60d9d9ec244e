/*
 * Lays out an issuer script result as three fixed fields, read and written in order: a one-digit
 * processing result, a one-character sequence and an eight-character script ID. The layout is
 * static and shared by every instance. The nested classes give the field names and the result
 * codes.
 */
package belvidor.realtime.base24prosa;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;

public class IssuerScriptResult extends StreamMessage
{
	public
	IssuerScriptResult
	(
			)
	{
		super (MAX_SIZE, iss_stream);
	}

	/**
	 * Equals 1 + 1 + 8, the total width of the three fixed fields. It is not final, so a change
	 * here affects every instance built afterwards.
	 */
	static protected int MAX_SIZE = 10;

	static protected  StreamFormatterContainer
	iss_stream = new StreamFormatterContainer ();

	static
	{
		StreamFormatterFieldFixed iss_script_proc_rslt = new StreamFormatterFieldFixed 	("Iss-Script-Proc-Rslt", Validator.getN(), 1);
		StreamFormatterFieldFixed iss_script_seq       = new StreamFormatterFieldFixed 	("Iss-Script-Seq",       Validator.getAns(), 1);
		StreamFormatterFieldFixed iss_script_id        = new StreamFormatterFieldFixed 	("Iss-Script-Id",        Validator.getAns(), 8);

		iss_stream.add (iss_script_proc_rslt);
		iss_stream.add (iss_script_seq);
		iss_stream.add (iss_script_id);
	}

	// ----------------------------------------------------------------------------------------------

	public 
	static
	class Field
	{
		/**
		 * These must match the names passed to the formatters above.
		 */
		public final static String ISS_SCRIPT_PROC_RSLT    	   	= "Iss-Script-Proc-Rslt";
		public final static String ISS_SCRIPT_SEQ             	= "Iss-Script-Seq";
		public final static String ISS_SCRIPT_ID               	= "Iss-Script-Id";
	}

	public static
	class IssuerScriptProcResult
	{
		public static final String _0_SCRIPT_COMMAND_NOT_PERFORMED = "0";
		public static final String _1_SCRIPT_COMMAND_PROCESSING_FAILED = "1";
		public static final String _2_SCRIPT_COMMAND_PROCESSING_SUCCEEDED = "2";
		public static final String _9_SCRIPT_COMMAND_PROCESSING_UNKNOWN = "9";
	}
}
