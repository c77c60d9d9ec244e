/*
 * Extends the bitmap ISO 8583 message with a header that fromMsg reads before the bitmap body and
 * toMsg writes in front of it, using the one Header object each instance holds. Typed get and put
 * pairs turn selected fields into structured objects. A get parses the field text with the
 * object's fromMsg, a put writes back its toMsg output, and a null put clears the field. Nested
 * classes hold constants for field numbers, codes, states, commands, lengths and timings. One
 * template with field formatter overrides is built once in a static initializer and handed to
 * every instance made with the no-argument constructor.
 */
package belvidor.realtime.base24prosa;

import belvidor.realtime.sdk.message.FieldFormatter;
import belvidor.realtime.sdk.message.LengthFormatter;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.bitmap.Formatter;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.XBitmapFieldUpdateFailure;
import belvidor.realtime.sdk.message.bitmap.XBitmapUnableToConstruct;
import belvidor.realtime.sdk.message.bitmap.XBitmapUnableToExtract;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.message.stream.XStreamLogicFailure;
import belvidor.realtime.sdk.message.stream.XStreamUnableToConstruct;
import belvidor.realtime.sdk.message.stream.XStreamUnableToExtract;
import belvidor.realtime.sdk.util.XInputParameterError;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Fields are read and written through the inherited getField, putField and clearField. The header
 * is the only state this class adds per instance.
 */
public class Iso8583Base24 extends Iso8583
{
	// attributes
	//
	private Header header = new Header();

	// constructors
	//
	public Iso8583Base24()
	{
		// Every instance made this way is given the same static template object that init built.
		// The class has been initialized before any constructor runs, so the template is already
		// set here unless init ended the process. The header field is assigned only after this
		// super call returns, so the base constructor runs while header is still null.
		super(iso_base24_formatters);
	}

	public Iso8583Base24(Iso8583.Template template)
	{
		// Lets a caller pass a template built with other formatter overrides. The header still
		// starts as a new Header from the field initializer, as with the default constructor.
		super(template);
	}
	
	/**
	 * Several names share a number: three at 123, two at 124 and two at 125, and 120 and 123
	 * appear again under the numbered main-field names. A switch can list only one name per value,
	 * because duplicate case labels do not compile. The accessors below pass literal field numbers
	 * and never read these constants, so editing a value here moves no accessor.
	 */
	public static final class Bit
	{
		// message field (bit) definitions
		//
		
		public static final int TERMINAL_DATA=60;
		public static final int CARD_ISSUER_DATA=61;
		public static final int POSTAL_CODE=62;
		public static final int PIN_OFFSET=63;
		
		public static final int POS_ADDITIONAL_DATA			= 64 ;	
		public static final int KEY_MANAGEMENT				= 120;	
		public static final int AUTH_INDICATORS 			= 121;	
		public static final int POS_INVOICE_DATA			= 123;	
		public static final int DEPOSIT_CREDIT_AMOUNT		= 123;
		public static final int CRYPTO_SERVICE_MSG			= 123;
		public static final int POS_BATCH_DATA				= 124;
		public static final int DEPOSITORY_TYPE				= 124;
		public static final int POS_SETTLEMENT_DATA			= 125;
		public static final int ATM_ACCOUNT_INDICATOR		= 125;
		public static final int POS_PREAUTH_DATA			= 126;


		// main fields
		public static final int _007_TRANSMISSION_DATE_AND_TIME		 =    7;
		/**
		 * The numeric prefix of each name repeats its value (_011_ holds 11, _039_ holds 39), so a
		 * changed value needs a matching rename to keep the two in step.
		 */
		public static final int _011_SYSTEM_TRACE_AUDIT_NUMBER		 =   11;
		public static final int _039_RESPONSE_CODE					 =   39;
		public static final int _053_SECURITY_RELATED_CONTROL_INFO 	 =   53;
		public static final int _070_NETWORK_MANAGEMENT_INFO_CODE	 =   70;
		public static final int _120_RED_KEY_MANAGEMENT				 =  120;
		public static final int _123_CRYPTOGRAPHIC_SERVICE_MESSAGE	 =  123;

	}

	/*
	 *  Module:		Iso8583Base24.java	
	 *  Overview:	BASE 24 specific ISO 8583 response codes.
	 *              
	 *  Constants:
	 *              Response Code.
	 *
	 */
	public static final class RspCode
    {
        /**
         * Response codes are two-character strings, so they are matched against field text with
         * equals, not by numeric value.
         */
        public final static String _00_SUCCESSFUL              = "00"; // approved
        public final static String _05_DENIED                  = "05"; // do not honour
		public final static String _12_BAD_CHECK_DIGITS		 = "12";
		public final static String _91_DPC_DOWN				 = "91";
	}

	/*
	 *  Module:		Iso8583Base24.java	
	 *  Overview:	BASE 24 specific ISO 8583 transaction types.
	 *              
	 *  Constants:
	 *              Transaction Type.
	 *
	 */
	public static final class TranType
	{
		//cash advance adjustment
		public static final String CASH_ADVANCE_ADJUSTMENT		= new String("14");

		//Mail
		public static final String MAIL						= new String("80");

	}

	/*
	 *  Module:		Iso8583Base24.java	
	 *  
	 *  Overview:	Fixed constants	
	 *              
	 *  Constants: 
	 *              Constant.
	 *              Release number.
	 *              Key Management role.
	 *				NWR key exchange, echo test, sign on, sign off states and other variables.
	 *              Times and intervals are expressed in milliseconds.
	 *
	 */

	public static final class Constant
	{
		// retention period. 20 minutes 
		public static final long RETENTION_PERIOD = 1200000;

		// base24 release number
		//
		public static final String REL_NR_34 = new String("34");

		/**
		 * Release numbers are kept as text. Because new String always makes a distinct object,
		 * these constants match an equal literal only through equals and never through ==. The
		 * same holds for every constant in this class built with new String.
		 */
		public static final String REL_NR_40 = new String("40");
		
		public static final String REL_NR_60 = new String("60");

		public static final String ON 						= new String("1");
		public static final String OFF 					= new String("0");

		// for network management messages 
		public static final String KEY_REQUEST		 	= new String("161");
		/**
		 * KEY_REQUEST and NEW_KEY are the text forms of InfoCode.CHANGE_KEY (161) and
		 * InfoCode.NEW_KEY (162). Nothing in this class ties the string forms to the int forms, so
		 * a change on one side has to be copied to the other by hand.
		 */
		public static final String NEW_KEY 			= new String("162");
		public static final String SOURCE_KEY_IND 		= new String("1");
		public static final String SINK_KEY_IND 		= new String("2");
		public static final String FIELD_SEPARATOR		= new String(";");

		// primary authorizer role
		public static final String AUTHORISER_PRIMARY =  new String("P");

		// primary authorizer subrole
		public static final String CATEGORY_PRIMARY =  new String("P");

		// Secure channel events
		public static final String KEY_EXCHANGE_FAILED = new String("ESM");
		public static final String SUCCESSFUL_KEY_EXCHANGE = new String("RSM");

		//key management role
		public static final String _MASTER_ROLE = "M";
		public static final String _SLAVE_ROLE = "S";

		// NWR key exchange, echo test, sign on, sign off states and other variables
		//
		public static final String MANUAL_ECHO_TEST             = new String("manual echo test");
		/**
		 * These states are multi-word phrases rather than short codes. A match has to agree on
		 * exact spelling, spaces and case, using equals for the reason given at REL_NR_40.
		 */
		public static final String AUTO_SIGN_ON                 = new String("auto sign on");
		public static final String MANUAL_SIGN_ON               = new String("manual sign on");
		public static final String MANUAL_SIGN_OFF              = new String("manual sign off");
		public static final String WAITING_FOR_0520_OR_0522_FROM_TM = new String("wait for recon msg from TM");
		public static final String SOURCE_NODE_KEY_EXCHANGE     = new String("source node key exchange");
		public static final String SINK_NODE_KEY_EXCHANGE       = new String("sink node key exchange");
		
		//for key exchange message
		public static final String KEY_EXCHANGE_ADDN_DATA = new String("01M00");
		/**
		 * Sixteen digits, the same width as the fixed 16-character numeric formatter that init
		 * sets for field 53.
		 */
		public static final String KEY_EXCHANGE_SECURITY_INFO = new String("0002000000000000");
		
		//Cryptographic service message
		public static final String CSM_DATA = new String("CSM(MCL/KSM RCV/0000 ORG/1111 KD/");
		/**
		 * Each suffix ends with the closing parenthesis that CSM_DATA opens but never closes. If
		 * the assembled text goes into field 123, it has to fit the 999-character limit init sets
		 * for that field.
		 */
		public static final String CSM_SOURCE_KEY_DATA = new String(" CTP/0 )");
		public static final String CSM_SINK_KEY_DATA = new String(" CTP/1 )");
		
		
		// times and intervals
		public static final Long NWRK_MNG_MSG_TIMEOUT_PERIOD			= new Long(30*1000);
		/**
		 * 15 * 1000 * 60 = 900,000 ms, or fifteen minutes; the timeout just above is 30 * 1000 =
		 * 30,000 ms. Both are boxed Long values and unbox wherever a long is needed.
		 */
		public static final Long WAIT_TIME_FOR_0520_OR_0522_FROM_TM		= new Long(15*1000*60);
		/**
		 * 3 * 1000 = 3,000 ms. This one is an Integer while its neighbours are Long, so it cannot
		 * be passed where a Long is expected without a conversion.
		 */
		public static final Integer KEY_EXCHANGE_INIT_WAIT_TIME			= new Integer(1000 * 3);     // wait time before key exchange is started 
		/**
		 * 15 * 1000 = 15,000 ms, or fifteen seconds.
		 */
		public static final Long KEY_EXCHANGE_WAIT_TIME					= new Long(1000 * 15);       // wait time for change work key message 
		/**
		 * 1000 * 60 * 60 * 24 = 86,400,000 ms, or one day. The product is computed in int
		 * arithmetic and still fits, since the int limit is about 2.1 billion.
		 */
		public static final Long SCHEDULE_KEY_EXCHANGE_TIME				= new Long(1000 * 60 * 60 * 24);  

	}


	/*
	 *  Module:		Iso8583Base24.java	
	 *  Overview:	Constants for run time parameters.
	 *              
	 *  Constants: 
	 *   Indexes of run time arguments.
	 *   
	 */

	public static final class RuntimeParm
	{

		// indexes of run time arguments
		public static final int    ORIGINATOR_CODE                 =  9;
		/**
		 * Positions in the argument array are counted from zero. With 11 parameters, as
		 * NR_OF_PARAMETERS_EXPECTED gives, the positions run from 0 to 10, so RESPONDER_CODE is
		 * the last one.
		 */
		public static final int    RESPONDER_CODE                  = 10;
		public static final int    NR_OF_PARAMETERS_EXPECTED		   = 11;
		public static final int    NR_OF_PARAMETERS_EXPECTED_BICISO = 10;
	}
	
	/*
	 *  Module:		Iso8583Base24.java	
	 *  Overview:	Constants for card account signs debit and credit.
	 *              
	 *  Constants: 
	 *              Account signs.
	 *
	 *  
	 */

	public static final class Sign
	{
		/**
		 * The sign characters are a minus for debit and the digit 0 for credit, not a plus.
		 * Compare them with equals, since both are new String objects.
		 */
		public static final String  DEBIT     = new String("-");
		public static final String  CREDIT    = new String("0");

	}

	/*
	 *  Module:		Iso8583Base24.java	
	 *  Overview:	Constants for cutoff states
	 *              
	 *  Constants: 
	 *              Cutoff states are self explanatory
	 *
	 *
	 */

	public static final class CutoffState
	{

		/**
		 * The states are distinct ints from 0 to 4, with IDLE at 0 as in the sign-on, sign-off and
		 * echo test state classes.
		 */
		public static final int IDLE                            = 0;
		public static final int WF_0810                         = 1;
		public static final int WF_0510                         = 2;
		public static final int WF_0512                         = 3;
		/**
		 * The combined state has its own value and is not built from the bits of the other two:
		 * WF_0510 | WF_0512 is 2 | 3 = 3, which is WF_0512, not 4.
		 */
		public static final int WF_0510_AND_0512                = 4;
	}

	/*
	 *  Module:		Iso8583Base24.java	
	 *  Overview:	Constants for sign on states
	 *              
	 *  Constants: 
	 *              Sign on states are self explanatory
	 *
	 *
	 */

	public static final class SignOnState
	{
		/**
		 * IDLE and PENDING are 0 and 1 here and in the two state classes that follow. An int
		 * holding one of these states does not record which class it came from.
		 */
		public static final int IDLE                            = 0;
		public static final int PENDING			                = 1;				
	}

	/*
	 *  Module:		Iso8583Base24.java	
	 *  Overview:	Constants for sign off states
	 *              
	 *  Constants: 
	 *              Sign off states are self explanatory
	 *
	 *
	 */

	public static final class SignOffState
	{
		public static final int IDLE 				            = 0;
		public static final int PENDING                         = 1;			
	}

	/*
	 *  Module:		Iso8583Base24.java	
	 *  Overview:	Constants for echo test states
	 *              
	 *  Constants: 
	 *              Echo test states are self explanatory
	 *
	 *
	 */

	public static final class EchoTestState
	{
		public static final int IDLE 			        	    = 0;
		public static final int PENDING                         = 1;			
	}

	/*
	 *  Module:			Iso8583Base24.java	
	 *
	 *  Overview:		String commands
	 *              
	 *  Constants: 
	 *              Commands are self explanatory
	 *
	 *
	 */

	public static final class Command
	{
		/**
		 * ECHO is built with new String while the other three are literals, so an == test against
		 * the literal "ECHO" is always false; compare commands with equals.
		 */
		public static final String ECHO                        = new String("ECHO");
		public static final String KEYEXCHANGE                  = "KEYEXCHANGE";
		public static final String SIGNON			            = "SIGNON";
		public static final String SIGNOFF                      = "SIGNOFF";
	}

	/*
	 *  Module:		Iso8583Base24.java	
	 *
	 *  Overview:	BASE24 field lengths
	 *              
	 *  Constants: 
	 *              Base24 field lengths are self explanatory
	 *
	 *
	 */
	public static final class Length
	{
		/**
		 * Widths are counted in characters. The card and terminal FIID and network widths are all
		 * 4, so a change to one of them does not change the others.
		 */
		public static final int SHARING_GROUP_ID_LEN        = 24;
		public static final int CARD_FIID_LEN        		= 4;
		public static final int CARD_NWK_LEN        		= 4;
		public static final int TERM_FIID_LEN               = 4;
		public static final int TERM_NWK_LEN                = 4;
		public static final int SETTLE_CURRENCY_LEN			= 3;
	}
	
	/*
	 *  Module:		Iso8583Base24.java	
	 *  Overview:	BASE 24 specific ISO 8583 information codes.
	 *              
	 *  Constants:
	 *              Information Code.
	 */
	public static final class InfoCode
	{
		// network management information codes
		//=====================================
		// sign on/off information codes
		//
		public static final int SIGN_ON                  =    1;
		public static final int SIGN_OFF                 =    2;
		
		//
		// key change information codes
		//
		public static final int CHANGE_KEY              =   161;
		public static final int NEW_KEY                 =   162;
		public static final int VERIFY_KEY       		=   164;
		
		//
		// cutoff information code
		//
		public static final int INITIATE_CUTOFF       =    201;

		//
		// echo test information code
		//
		public static final int ECHO_TEST              =  301;
		
		// key management information codes
		public static final int _161_CHANGE_KEY          =  161;
		public static final int _162_NEW_KEY             =  162;
		/**
		 * _163_REPEAT_KEY has no unprefixed twin. 161, 162 and 164 equal CHANGE_KEY, NEW_KEY and
		 * VERIFY_KEY above, so either name matches the same code, but a switch may list only one
		 * name from each equal pair.
		 */
		public static final int _163_REPEAT_KEY          =  163;
		public static final int _164_VERIFY_KEY         =  164;
	}
	


	// public
	//
	public int fromMsg(byte[] msg, int offset) throws XBitmapUnableToExtract, XStreamBase, XBelvidor
	{
		// header.fromMsg reads the header at offset and returns the offset after it, where the
		// bitmap parse starts.
		offset = header.fromMsg(msg, offset);

		// The body parse begins exactly where the header parse stopped, so a header length read
		// wrongly shifts every field that follows.
		return super.fromMsg(msg, offset); 
	}

	/**
	 * The body is built before the header, so a body that cannot be serialized throws before
	 * header.toMsg is called. The result is the header bytes followed by the body bytes. For
	 * example, a 10-byte header and a 90-byte body give a 100-byte array with the body starting at
	 * index 10. header.toMsg takes no argument, so nothing here passes it the body length.
	 */
	public byte[] toMsg() throws XBelvidor
	{
		// get message
		//
		byte[] msg = super.toMsg();

		// get header
		//
		byte[] hdr = header.toMsg(); 

		// final message
		//
		byte[] final_msg = new byte[msg.length + hdr.length];

		// add header
		//
		System.arraycopy(hdr, 0, final_msg, 0, hdr.length);

		// add message
		//
		System.arraycopy(msg, 0, final_msg, hdr.length, msg.length);

		// return message
		//
		return final_msg;
	}

	public String toString()
	{
		// Header text comes first, in the same order as the bytes from toMsg. A null header makes
		// this line throw NullPointerException.
		return header.toString() + super.toString();
	}

	public byte[] getBinaryData()
	{
		// Any exception from toMsg, including one raised by the header, is swallowed here and the
		// base class result is returned instead. The caller cannot tell from the returned bytes
		// which path produced them.
		try { return this.toMsg(); } catch (Exception e) { return super.getBinaryData(); }
	}


	/**
	 * Replaces the header object outright, with no null check. A null header makes fromMsg, toMsg
	 * and toString throw NullPointerException; getBinaryData catches that and falls back to the
	 * base class result.
	 */
	public void putHeader(Header header)
	{
		this.header = header;
	}

	public Header getHeader()
	{
		// Returns the held object itself, not a copy, so edits made through it show up in the next
		// toMsg and toString.
		return header;
	}

	// field specializations
	//
	public final Base24AtmAdditionalResponseData getBase24AtmAdditionalResponseData() throws XBitmapUnableToConstruct, XStreamUnableToExtract, XStreamLogicFailure, XStreamUnableToConstruct, XBelvidor, XStreamBase
	{

		// Each get method follows the same pattern. It reads the field as text, returns null when
		// getField returns null, and otherwise builds a new object whose fromMsg parses the text.
		// The object is new on every call, so changes to it reach the message only through the
		// matching put method.
		String data = getField(44);

		if (data == null)
		{
			return null;
		}

		Base24AtmAdditionalResponseData	addn_data = new Base24AtmAdditionalResponseData();

		addn_data.fromMsg(data);

		return addn_data;
	}

	public final void putBase24AtmAdditionalResponseData(Base24AtmAdditionalResponseData value) throws XStreamUnableToConstruct, XBitmapFieldUpdateFailure, XStreamLogicFailure, XStreamBase, XBelvidor
	{
		if (value != null)
		{
			// Each put method stores the object's toMsg output as text through
			// Transform.getString. Passing null clears the field instead of writing an empty
			// value; putEmptyField is the way to write an empty value.
			putField(44, Transform.getString(value.toMsg()));
		}
		else
		{
			clearField(44);
		}
	}


	public final Base24AtmAdditionalData getBase24AtmAdditionalData() throws XBitmapUnableToConstruct, XStreamUnableToExtract, XStreamLogicFailure, XStreamUnableToConstruct, XBelvidor, XStreamBase
	{

		// Field 48 is also read by getBase24PosAdditionalData. Both methods parse the same text,
		// so the caller picks the layout, and a put through either one replaces what the other
		// wrote.
		String data = getField(48);

		if (data == null)
		{
			return null;
		}

		Base24AtmAdditionalData		addn_data = new Base24AtmAdditionalData();

		addn_data.fromMsg(data);

		return addn_data;
	}

	public final void putBase24AtmAdditionalData(Base24AtmAdditionalData value) throws XStreamUnableToConstruct, XBitmapFieldUpdateFailure, XStreamLogicFailure, XStreamBase, XBelvidor
	{
		if (value != null)
		{
			putField(48, Transform.getString(value.toMsg()));
		}
		else
		{
			clearField(48);
		}
	}


	public final Base24AtmTerminalData getBase24AtmTerminalData() throws XBitmapUnableToConstruct, XStreamUnableToExtract, XStreamLogicFailure, XStreamUnableToConstruct, XBelvidor, XStreamBase
	{

		// Field 60 is shared with getBase24PosTerminalData, so the same choice of layout applies,
		// and a put through either method overwrites the field.
		String data = getField(60);

		if (data == null)
		{
			return null;
		}

		Base24AtmTerminalData term_data = new Base24AtmTerminalData();

		term_data.fromMsg(data);

		return term_data;
	}


	public final void putBase24AtmTerminalData(Base24AtmTerminalData value) throws XStreamUnableToConstruct, XBitmapFieldUpdateFailure, XStreamLogicFailure, XBelvidor
	{
		if (value != null)
		{
			putField(60, Transform.getString(value.toMsg()));
		}
		else
		{
			clearField(60);
		}
	}

	public final Base24AtmCardIssuerData getBase24AtmCardIssuerData() throws XBitmapUnableToConstruct, XStreamUnableToExtract, XStreamLogicFailure, XStreamUnableToConstruct, XBelvidor, XStreamBase
	{
		// Field 61 is parsed by three layouts here: this one and the V4 and V5 issuer data
		// classes. Any of their put methods replaces the whole field.
		String data = getField(61);

		if (data == null)
		{
			return null;
		}

		Base24AtmCardIssuerData	issuer_data = new Base24AtmCardIssuerData();

		issuer_data.fromMsg(data);

		return issuer_data;
	}

	public final void putBase24AtmCardIssuerData(Base24AtmCardIssuerData value) throws XStreamUnableToConstruct, XBitmapFieldUpdateFailure, XStreamLogicFailure, XStreamBase, XBelvidor
	{
		if (value != null)
		{
			putField(61, Transform.getString(value.toMsg()));
		}
		else
		{
			clearField(61);
		}
	}


	public final Base24OriginalDataElements getBase24OriginalDataElements() throws XBitmapUnableToConstruct, XStreamUnableToExtract, XStreamLogicFailure, XStreamUnableToConstruct, XBelvidor, XStreamBase
	{

		String data = getField(90);

		if (data == null)
		{
			return null;
		}

		Base24OriginalDataElements orig_data = new Base24OriginalDataElements();

		orig_data.fromMsg(data);

		return orig_data;
	}

	public final void putBase24OriginalDataElements(Base24OriginalDataElements value) throws XStreamUnableToConstruct, XBitmapFieldUpdateFailure, XStreamLogicFailure, XStreamBase, XBelvidor
	{
		if (value != null)
		{
			putField(90, Transform.getString(value.toMsg()));
		}
		else
		{
			clearField(90);
		}
	}

	public final Base24PosAdditionalData getBase24PosAdditionalData() throws XBitmapUnableToConstruct, XStreamUnableToExtract, XStreamLogicFailure, XStreamUnableToConstruct, XBelvidor, XStreamBase
	{

		String data = getField(48);

		if (data == null)
		{
			return null;
		}

		Base24PosAdditionalData addn_data = new Base24PosAdditionalData();

		addn_data.fromMsg(data);

		return addn_data;
	}

	public final void putBase24PosAdditionalData(Base24PosAdditionalData value) throws XStreamUnableToConstruct, XBitmapFieldUpdateFailure, XStreamLogicFailure, XStreamBase, XBelvidor
	{
		if (value != null)
		{
			putField(48, Transform.getString(value.toMsg()));
		}
		else
		{
			clearField(48);
		}
	}


	public final Base24PosAuthIndicators getBase24PosAuthIndicators() throws XBitmapUnableToConstruct, XStreamUnableToExtract, XStreamLogicFailure, XStreamUnableToConstruct, XBelvidor, XStreamBase
	{
		String data = getField(121);

		if (data == null)
		{
			return null;
		}

		Base24PosAuthIndicators auth_indicators = new Base24PosAuthIndicators();

		auth_indicators.fromMsg(data);

		return auth_indicators;
	}


	public final void  putBase24PosAuthIndicators(Base24PosAuthIndicators value) throws XStreamUnableToConstruct, XBitmapFieldUpdateFailure, XStreamLogicFailure, XStreamBase, XBelvidor
	{
		if (value != null)
		{
			putField(121, Transform.getString(value.toMsg()));
		}
		else
		{
			clearField(121);
		}
	}


	/**
	 * Bit also names field 123 as the deposit credit amount and the cryptographic service message.
	 * init allows this field up to 999 characters.
	 */
	public final Base24PosInvoiceData getBase24PosInvoiceData() throws XBitmapUnableToConstruct, XStreamUnableToExtract, XStreamLogicFailure, XStreamUnableToConstruct, XBelvidor, XStreamBase
	{

		String data = getField(123);

		if (data == null)
		{
			return null;
		}

		Base24PosInvoiceData invoice_data = new Base24PosInvoiceData();

		invoice_data.fromMsg(data);

		return invoice_data;
	}


	public final void putBase24PosInvoiceData(Base24PosInvoiceData value) throws XStreamUnableToConstruct, XBitmapFieldUpdateFailure, XStreamLogicFailure, XStreamBase, XBelvidor
	{
		if (value != null)
		{
			putField(123, Transform.getString(value.toMsg()));
		}
		else
		{
			clearField(123);
		}
	}


	public final Base24PosBatchShiftData getBase24PosBatchShiftData() throws XBitmapUnableToConstruct, XStreamUnableToExtract, XStreamLogicFailure, XStreamUnableToConstruct, XBelvidor, XStreamBase
	{

		// Bit gives field 124 two names, batch data and depository type; this accessor always
		// parses it as batch and shift data.
		String data = getField(124);

		if (data == null)
		{
			return null;
		}

		Base24PosBatchShiftData batch_data = new Base24PosBatchShiftData();

		batch_data.fromMsg(data);

		return batch_data;
	}


	public final void putBase24PosBatchShiftData(Base24PosBatchShiftData value) throws XStreamUnableToConstruct, XBitmapFieldUpdateFailure, XStreamLogicFailure, XStreamBase, XBelvidor
	{
		if (value != null)
		{
			putField(124, Transform.getString(value.toMsg()));
		}
		else
		{
			clearField(124);
		}
	}

	public final Base24CardAcceptorNameLocation getBase24CardAcceptorNameLocation() throws XBitmapUnableToConstruct, XStreamUnableToExtract, XStreamLogicFailure, XStreamUnableToConstruct, XBelvidor, XStreamBase
	{
		String data = getField(43);

		if (data == null)
		{
			return null;
		}

		Base24CardAcceptorNameLocation acceptor_name = new Base24CardAcceptorNameLocation();

		acceptor_name.fromMsg(data);

		return acceptor_name;
	}

	public final void putBase24CardAcceptorNameLocation(Base24CardAcceptorNameLocation value) throws XStreamUnableToConstruct, XBitmapFieldUpdateFailure, XStreamLogicFailure, XStreamBase, XBelvidor
	{
		if (value != null)
		{
			putField(43, Transform.getString(value.toMsg()));
		}
		else
		{
			clearField(43);
		}
	}

	/**
	 * V4 and V5 are two layouts over the same field 61. Nothing in this class records which one a
	 * message carries, so reading with the other class parses the text with the wrong layout.
	 */
	public final Base24PosCardIssuerDataV4 getBase24PosCardIssuerDataV4() throws XBitmapUnableToConstruct, XStreamUnableToExtract, XStreamLogicFailure, XStreamUnableToConstruct, XStreamBase, XBelvidor
	{

		String data = getField(61);

		if (data == null)
		{
			return null;
		}

		Base24PosCardIssuerDataV4 issuer_data = new Base24PosCardIssuerDataV4();

		issuer_data.fromMsg(data);

		return issuer_data;

	}


	public final void   putBase24PosCardIssuerDataV4(Base24PosCardIssuerDataV4 value) throws XStreamUnableToConstruct, XBitmapFieldUpdateFailure, XStreamLogicFailure, XStreamBase, XBelvidor
	{
		if (value != null)
		{
			putField(61, Transform.getString(value.toMsg()));
		}
		else
		{
			clearField(61);
		}

	}


	public final Base24PosCardIssuerDataV5 getBase24PosCardIssuerDataV5() throws XBitmapUnableToConstruct, XStreamUnableToExtract, XStreamLogicFailure, XStreamUnableToConstruct, XStreamBase, XBelvidor
	{

		String data = getField(61);

		if (data == null)
		{
			return null;
		}

		Base24PosCardIssuerDataV5	issuer_data = new Base24PosCardIssuerDataV5();

		issuer_data.fromMsg(data);

		return issuer_data;

	}


	public final void   putBase24PosCardIssuerDataV5(Base24PosCardIssuerDataV5 value) throws XStreamUnableToConstruct, XBitmapFieldUpdateFailure, XStreamLogicFailure, XStreamBase, XBelvidor
	{
		if (value != null)
		{
			putField(61, Transform.getString(value.toMsg()));
		}
		else
		{
			clearField(61);
		}

	}

	public final Base24PosPreauthData getBase24PosPreauthData() throws XBitmapUnableToConstruct, XStreamUnableToExtract, XStreamLogicFailure, XStreamUnableToConstruct, XBelvidor, XStreamBase
	{
		String data = getField(126);

		if (data == null)
		{
			return null;
		}

		Base24PosPreauthData preauth_data = new Base24PosPreauthData();

		preauth_data.fromMsg(data);

		return preauth_data;
	}

	public final void putBase24PosPreauthData(Base24PosPreauthData value) throws XStreamUnableToConstruct, XBitmapFieldUpdateFailure, XStreamLogicFailure, XStreamBase, XBelvidor
	{
		if (value != null)
		{
			putField(126, Transform.getString(value.toMsg()));
		}
		else
		{
			clearField(126);
		}
	}

	public final Base24PosSettlementData getBase24PosSettlementData() throws XBitmapUnableToConstruct, XStreamUnableToExtract, XStreamLogicFailure, XStreamUnableToConstruct, XBelvidor, XStreamBase
	{

		// Bit gives field 125 two names, settlement data and ATM account indicator; this accessor
		// always parses it as settlement data.
		String data = getField(125);

		if (data == null)
		{
			return null;
		}

		Base24PosSettlementData settle_data = new Base24PosSettlementData();

		settle_data.fromMsg(data);

		return settle_data;
	}


	public final void putBase24PosSettlementData(Base24PosSettlementData value) throws XStreamUnableToConstruct, XBitmapFieldUpdateFailure, XStreamLogicFailure, XBelvidor
	{
		if (value != null)
		{
			putField(125, Transform.getString(value.toMsg()));
		}
		else
		{
			clearField(125);
		}
	}

	public final Base24PosTerminalData getBase24PosTerminalData() throws XBitmapUnableToConstruct, XStreamUnableToExtract, XStreamLogicFailure, XStreamUnableToConstruct, XBelvidor, XStreamBase
	{

		String data = getField(60);

		if (data == null)
		{
			return null;
		}

		Base24PosTerminalData term_data = new Base24PosTerminalData();

		term_data.fromMsg(data);

		return term_data;
	}

	public final void putBase24PosTerminalData(Base24PosTerminalData value) throws XStreamUnableToConstruct, XBitmapFieldUpdateFailure, XStreamLogicFailure, XStreamBase, XBelvidor
	{
		if (value != null)
		{
			putField(60, Transform.getString(value.toMsg()));
		}
		else
		{
			clearField(60);
		}
	}

	public final void  putEmptyField(int IsoField) throws XStreamUnableToConstruct, XBitmapFieldUpdateFailure, XStreamLogicFailure, XStreamBase, XBelvidor
	{
		// Writes an empty string, so the field is marked present with no content, unlike
		// clearField, which removes it. Whether an empty value is accepted depends on putField and
		// on that field's formatter, so a fixed-width field such as 41 may reject it.
		putField(IsoField, "");        
	}

	public final Base24ReplacementAmounts getBase24ReplacementAmounts() throws XBitmapUnableToConstruct, XStreamUnableToExtract, XStreamLogicFailure, XStreamUnableToConstruct, XBelvidor, XStreamBase
	{
		// init fixes field 95 at 42 characters, so the text from Base24ReplacementAmounts.toMsg
		// has to match that width when written back.
		String data = getField(95);

		if (data == null)
		{
			return null;
		}

		Base24ReplacementAmounts replacement_amts = new Base24ReplacementAmounts();

		replacement_amts.fromMsg(data);

		return replacement_amts;
	}

	public final void putBase24ReplacementAmounts(Base24ReplacementAmounts value) throws XStreamUnableToConstruct, XBitmapFieldUpdateFailure, XStreamLogicFailure, XStreamBase, XBelvidor
	{
		if (value != null)
		{
			putField(95, Transform.getString(value.toMsg()));
		}
		else
		{
			clearField(95);
		}
	}




	// BASE24 message template
	//
	protected static Iso8583.Template iso_base24_formatters = null;

	// initialize
	//
	static
	{
		// Static initializers run in source order. The field declaration setting the template to
		// null comes before this block; if it were moved below the block, it would wipe out the
		// template init just built.
		try
		{
			init();
		}
		catch (Exception e)
		{
			// System.exit(1) stops the whole JVM, so a failure here ends the process instead of
			// reaching the first code that uses this class. Errors other than
			// XInputParameterError, such as one thrown by an override call in init, arrive here.
			System.out.println("Could not initialize Iso8583Base24.");
			System.exit(1);
		}
	}

	// init
	//
	private static void init()
	{
		try
		{
			// The constructor arguments go to the base library's Template as given. Only
			// XInputParameterError is caught at this point.
			iso_base24_formatters = new Template(0, 0, 0, 2, 0, 0, 0, 0, 2, true);
		}
		catch (XInputParameterError e)
		{
		    System.out.println("Could not initialize Iso8583Base24.");
			System.exit(1);
		}

		// overrides
		//
		iso_base24_formatters.putFieldFormatter(4, new Formatter(LengthFormatter.getFixed(12), FieldFormatter.getNone(), Validator.getAns()));
		// Each putFieldFormatter call replaces the formatter for one field on the shared template,
		// so it affects every message built with the no-argument constructor. Fields 4, 41, 52, 53
		// and 95 become fixed width at 12, 16, 16, 16 and 42 characters. Field 32 becomes variable
		// up to 11. Validators differ by field: getN on 53, getAn on 52 and getAns on the rest.
		iso_base24_formatters.putFieldFormatter(32, new Formatter(LengthFormatter.getVar(2, 11), FieldFormatter.getNone(), Validator.getAns()));
		iso_base24_formatters.putFieldFormatter(41, new Formatter(LengthFormatter.getFixed(16), FieldFormatter.getNone(), Validator.getAns()));
		iso_base24_formatters.putFieldFormatter(52, new Formatter(LengthFormatter.getFixed(16), FieldFormatter.getNone(), Validator.getAn()));
		iso_base24_formatters.putFieldFormatter(53, new Formatter(LengthFormatter.getFixed(16), FieldFormatter.getNone(), Validator.getN()));
		iso_base24_formatters.putFieldFormatter(95, new Formatter(LengthFormatter.getFixed(42), FieldFormatter.getNone(), Validator.getAns()));

		// Up to the LLL maximum, so the key-exchange data fits.
		iso_base24_formatters.putFieldFormatter(123, new Formatter(LengthFormatter.getVar(3, 999), FieldFormatter.getNone(), Validator.getAns()));
	}

	// iso_base24_formatters getTemplate
	//
	public static Iso8583.Template getTemplate()
	{
		// Returns the shared object itself, not a copy. Changes made through it alter the template
		// that the no-argument constructor passes to the base class.
		return iso_base24_formatters;
	}
}
