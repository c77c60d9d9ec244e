/*
 * Adapts the shared BASE24 ISO 8583 message to PROSA traffic by swapping in its own field template
 * and then cleaning up parsed data. A static initializer calls init once. init takes the template
 * from getTemplate and replaces the formatters of fields 10, 17, 28, 35, 37, 52, 54, 60, 70, 90,
 * 100 and 125; any exception there ends the JVM. The no-argument constructor hands that shared
 * template to the parent. After the parent parses a message, fromMsg blanks fields made only of
 * spaces and turns space-padded numbers in fields 37 and 90 into zero-padded ones, keeping the raw
 * values for the two getters.
 */
package belvidor.realtime.base24prosa;

import belvidor.realtime.sdk.message.FieldFormatter;
import belvidor.realtime.sdk.message.LengthFormatter;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.bitmap.Formatter;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Pack;

public class Iso8583Base24Prosa extends Iso8583Base24
{
	public static final class TranType
	{
		public static final String
		PIN_CHANGE   = "96";
	}

	public 
	Iso8583Base24Prosa
	(
			)
	{
		// Class initialization has finished before any constructor runs, so this passes the
		// template built by init; every instance made here gets the same template reference.
		super (iso_base24_prosa_template);
	}

	public 
	Iso8583Base24Prosa
	(
			Iso8583.Template template       
			)
	{
		super (template);
	}

	/**
	 * Static initializers run in text order, so this null assignment happens before the static
	 * block below sets the field; moving the block above this line would leave the field null
	 * after init.
	 */
	private static Iso8583.Template	iso_base24_prosa_template = null;

	static
	{
		try
		{
			init ();
		}
		catch (Exception e)
		{
			// Any failure in init prints this line and exits the JVM with status 1, so the class
			// never loads with a half-built template; this includes a null from getTemplate.
			System.out.println("Could not initialize Iso8583Base24Prosa.");
			System.exit(1);
		}
	}
	// ----------------------------------------------------------------------------------------------
	@Override
	public int fromMsg(byte[] msg, int offset) throws XBelvidor
	{
		// The parent fills the fields first; its return value is passed back unchanged after the
		// fixes below.
		int ret = super.fromMsg(msg, offset);
		//HACKS to handle invalid data for base24-eps
		int i = 0;
		//clear any fields that are all spaces except field 1
		for(i=2;i<=128;i++){
			// Starts at field 2 and clears every set field that holds only spaces; an empty value
			// also counts, since isFieldAllSpaces returns true for length zero.
			if(isFieldSet(i) && isFieldAllSpaces(getField(i))){
				clearField(i);
			}
		}
		//strip the spaces from numeric fields
		//field 37 has space padding and requires 0 padding
		//field 90 has <orig data elements pre><audit nr><orig data elements post>
		//          <orig data elements pre>=4
		//          <orig data elements post>=42-12-4=26
		if(isFieldSet(37)){
			// set the original retrieval reference number
			originalRetrievalRefNr = getField(37);
			// The raw value is saved before the rewrite. Example: "123456      " has its first
			// space at index 6, so "123456" is kept and resized to 12 with '0' by Pack.resize.
			putField(37, stripAndPadNumeric(originalRetrievalRefNr, 12));
		}
		if(isFieldSet(90)){
			// Field 90 is fixed at 42 characters by init, and these offsets depend on that:
			// characters 4 to 15 hold the audit number, and the rest is copied as is.
			String orig_data = getField(90);
			// set the original audit number
			originalAuditNr = orig_data.substring(4, 16);
			
			// stripAndPadNumeric gives 12 characters for this 12-character slice, with or without
			// a space, so the rebuilt field stays 42 long. Neither saved value is reset when its
			// field is absent, so a reused instance keeps the earlier value.
			putField(90, orig_data.substring(0,4)+stripAndPadNumeric(originalAuditNr, 12)+orig_data.substring(16, orig_data.length()));
		}

		return ret;
	}
	public static final
	class Constant
	{
		public static final String		AUTO_ECHO_TEST = "auto echo test";
		public static final Integer		AUTO_ECHO_TEST_PERIOD = 12000;

		public static final String		CARD_VERIFICATION_SUCCESS_RESULT    = "Y";
		public static final String		CARD_VERIFICATION_FAILED_RESULT     = "C";  
		public static final String		CARD_VERIFICATION_NOT_PERFORMED     = "O";  

		public static final String   	ONLINE_AUTHORIZATION          = "2";
		public static final String   	OFFLINE_STANDIN_AUTHORIZATION = "4";
		
		public static final String   	ONLINE_AUTHORIZATION_PROSA          = "0";
		public static final String   	OFFLINE_STANDIN_AUTH_PROSA          = "1";
		public static final String   	DEFAULT_AUTHORIZATION          = "9";


		public static final String      CHIP_PAN_ENTRY_MODE           = "05";
		public static final String      CHIP_CONTACTLESS_PAN_ENTRY_MODE = "07";
	}

	public
	static
	class VisaEci
	{
		/**
		 * Each is a distinct String object, so compare these with equals, not ==.
		 */
		public static final String   _0_NOT_ECT   = new String ("0");
		public static final String   _5_SECURE_WITH_SET = new String ("5");
		public static final String   _6_NONAUTH_WITH_SET = new String ("6");
		public static final String   _7_NONAUTH_WITHOUT_SET = new String ("7");
		public static final String   _8_NONSECURE = new String ("8");
	}

	public
	static
	class Bit
	{
		// field labels
		public static final int      TERMINAL_DATA                    = 60;
		public static final int      _063_POS_ADDITIONAL_DATA         = 63;
		public static final int      _120_TERMINAL_ADDRESS_BRANCH     = 120;
		public static final int      _121_CRT_AUTHORIZATION_DATA      = 121;
		/**
		 * Two names in this class map to field 125 and two map to 126; each pair refers to the
		 * same field number.
		 */
		public static final int      PURCHASE_DATA                    = 125;
		public static final int      _126_ATM_ADDITIONAL_DATA         = 126;
		public static final int      ATM_PIN_CHANGE_DATA              = 126;
		public static final int      _125_ACCOUNT_INDICATOR           = 125;
	}

	public
	static
	class RspCode
	{
		public static final String		INVALID_TRACK_2 	=	"87";
		public static final String		EXCEEDS_PURCHASE_LIMIT	=	"P1";
	}


	public
	static
	final
	class Sign
	{
		public final static String		_C_CREDIT = "C";
		public final static String		_D_DEBIT = "D";
		public static final String		_PLUS_POSITIVE = "+";
		public static final String		_MINUS_NEGATIVE = "-";
		public static final String		_0_ZERO = "0";
	}

	public static
	void
	init
	(
			)
	{
		// The static block calls this. Each call replaces the static template with whatever
		// getTemplate returns and then applies the overrides, so constructors called later see
		// that template.
		iso_base24_prosa_template = getTemplate ();

		//
		// override default fields
		//
		iso_base24_prosa_template.putFieldFormatter
		(
				10,
				new Formatter (
						LengthFormatter.getFixed (8), 
						FieldFormatter.getNone (), 
						Validator.getAns ()
						)
				);

		iso_base24_prosa_template.putFieldFormatter
		(
				28,
				new Formatter (
						LengthFormatter.getFixed (9), 
						FieldFormatter.getNone (), 
						Validator.getAns ()
						)
				);

		// hack in support for fields with spaces and compliance with spec.
		iso_base24_prosa_template.putFieldFormatter
		(
				37,
				new Formatter (
						LengthFormatter.getFixed (12), 
						FieldFormatter.getNone (), 
						Validator.getAns ()
						)
				);

		//
		// add new fields
		//

		iso_base24_prosa_template.putFieldFormatter
		(
				35,
				new Formatter (
						LengthFormatter.getVar(2, 37), 
						FieldFormatter.getNone (), 
						Validator.getNone ()
						)
				);

		iso_base24_prosa_template.putFieldFormatter
		(
				52,
				new Formatter (
						LengthFormatter.getFixed(16), 
						FieldFormatter.getNone (), 
						Validator.getAns ()
						)
				);

		iso_base24_prosa_template.putFieldFormatter
		(
				54,
				new Formatter (
						LengthFormatter.getVar(3,15),
						FieldFormatter.getNone (), 
						Validator.getAn ()
						)
				);

		// hack in support for fields with spaces and compliance with spec.
		iso_base24_prosa_template.putFieldFormatter
		(
				60,
				new Formatter (
						LengthFormatter.getVar(3,(19)),
						FieldFormatter.getNone (), 
						Validator.getAns ()
						)
				);

		iso_base24_prosa_template.putFieldFormatter
		(
				70,
				new Formatter (
						LengthFormatter.getFixed(3), 
						FieldFormatter.getNone (), 
						Validator.getAns ()
						)
				);

		// fromMsg's substring offsets 4 and 16 rely on this fixed length of 42.
		iso_base24_prosa_template.putFieldFormatter
		(
				90,
				new Formatter (
						LengthFormatter.getFixed(42), 
						FieldFormatter.getNone (), 
						Validator.getAns ()
						)
				);

		iso_base24_prosa_template.putFieldFormatter
		(
				100,
				new Formatter (
						LengthFormatter.getVar(2, 11), 
						FieldFormatter.getNone (), 
						Validator.getAns ()
						)
				);

		// Field 125 is set through Bit.PURCHASE_DATA; Bit._125_ACCOUNT_INDICATOR names the same
		// field.
		iso_base24_prosa_template.putFieldFormatter
		(
				Iso8583Base24Prosa.Bit.PURCHASE_DATA,
				new Formatter (
						LengthFormatter.getVar(3, 38), 
						FieldFormatter.getNone (), 
						Validator.getAns ()
						)
				);
		
		iso_base24_prosa_template.putFieldFormatter
		(
				17,
				new Formatter (
						LengthFormatter.getFixed(4), 
						FieldFormatter.getNone (), 
						Validator.getAns ()
						)
				);
	}


	// ----------------------------------------------------------------------------------------------
	public boolean isFieldAllSpaces(String field){
		// An empty string has no non-space character, so it yields true.
		for(int i=0;i<field.length();i++){
			if(field.charAt(i) != ' '){
				return false;
			}
		}
		return true;
	}
	// ----------------------------------------------------------------------------------------------
	public boolean isFieldAllZeroes(String field){
		for(int i=0;i<field.length();i++){
			if(field.charAt(i) != '0'){
				return false;
			}
		}
		return true;
	}
	// ----------------------------------------------------------------------------------------------
	public String stripAndPadNumeric(String field, int len){
		String retval = "";
		// Only the text before the first space is kept, so "12 34" becomes "12" before padding. A
		// value with no space is returned unchanged, even if it is shorter or longer than len.
		int index = field.indexOf(' ');
		if(index != -1){
			retval = field.substring(0,index);
			retval = Pack.resize(retval, len, '0', false);
		}
		else{
			retval = field;
		}
		return(retval);
	}
	// ----------------------------------------------------------------------------------------------
	// Stores the original retrieval reference number from a msg containing bad field data
	String originalRetrievalRefNr;

	// ----------------------------------------------------------------------------------------------
	// Stores the original audit number (POS Trace) from a msg containing bad field data
	String originalAuditNr;

	// ----------------------------------------------------------------------------------------------
	// Get the original retrieval reference number from a msg containing bad field data
	public String getOriginalRetrievalRefNr()
	{
		// Null until fromMsg has parsed a message with field 37 set.
		return originalRetrievalRefNr;
	}

	// ----------------------------------------------------------------------------------------------
	// Get the original audit number from a msg containing bad field data
	public String getOriginalAuditNr()
	{
		// Null until fromMsg has parsed a message with field 90 set.
		return originalAuditNr;
	}
}
