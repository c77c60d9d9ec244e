package belvidor.realtime.base24prosa;

import java.util.StringTokenizer;

import belvidor.realtime.sdk.message.stream.XStreamUnableToExtract;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Class to encapsulate the EMV issuer script templates for tag 71 and tag 72.
 * Template 1 holds the scripts of tag 71, template 2 those of tag 72; scripts within a template are separated by "|".
 * When the scripts are constructed, each script not already starting with its tag and length is prefixed with
 * the tag and a byte containing the length of the script.
 * Data is returned in hex by default, or converted to binary on request.
 */
public class
IssuerScriptTemplateData
{
	/**
	 * Template values are hex scripts joined by "|", or null when there are none. Extraction never
	 * leaves an empty string here.
	 */
	private String                                script_template1;
	private String                                script_template2;

	public static final String             BELVIDOR_SCRIPT_SEPARATOR = "|";
	public static final String ISSUER_SCRIPT_TEMPLATE_1_TAG = "71";
	public static final String ISSUER_SCRIPT_TEMPLATE_2_TAG = "72";

	// ----------------------------------------------------------------------------------------------
	public
	IssuerScriptTemplateData
	(
			String script_template1, 
			String script_template2
			)
	{
		this.script_template1 = script_template1;
		this.script_template2 = script_template2;
	}

	// ----------------------------------------------------------------------------------------------
	public
	IssuerScriptTemplateData
	(
			String  scripts, 
			boolean is_hex
			) throws XStreamUnableToExtract
			{
		extractIssuerScriptTemplates (scripts, is_hex);
			}

	// ----------------------------------------------------------------------------------------------
	public
	IssuerScriptTemplateData
	(
			String  script1,
			String  script2,
			boolean is_hex
			) throws XStreamUnableToExtract
			{
		// Both halves are joined and parsed as one tag-length-value stream, so they must use the
		// same encoding. A null half adds nothing.
		this ((script1 == null ? "" : script1) + (script2 == null ? "" : script2), is_hex);
			}

	// ----------------------------------------------------------------------------------------------
	public String
	getIssuerScriptTemplate1
	(
			)
	{
		return script_template1;
	}

	// ----------------------------------------------------------------------------------------------
	public String
	getIssuerScriptTemplate2
	(
			)
	{
		return script_template2;
	}

	// ----------------------------------------------------------------------------------------------
	/** Return the script in template 1 in hex.  Use getIssuerScript1(false) to return binary data. */
	public String
	getIssuerScript1
	(
			)
	{
		return getIssuerScript1 (true);
	}

	// ----------------------------------------------------------------------------------------------
	/**
	 * Return the script in template 1 
	 * @param is_hex true to return hex data, false to return binary data
	 */
	public String
	getIssuerScript1
	(
			boolean is_hex
			)
	{
		// Null when the template is null or empty, and returned as null in either encoding.
		String scripts = constructIssuerScript (script_template1, ISSUER_SCRIPT_TEMPLATE_1_TAG);

		if
		(
				!is_hex
				&&
				scripts != null
				)
		{
			return Transform.fromHexToBin (scripts);
		}
		else
		{
			return scripts;
		}
	}

	// ----------------------------------------------------------------------------------------------
	/** Return the script in template 2 in hex.  Use getIssuerScript2(false) to return binary data. */
	public String
	getIssuerScript2
	(
			)
	{
		return getIssuerScript2 (true);
	}

	// ----------------------------------------------------------------------------------------------
	/**
	 * Return the script in template 2 
	 * @param is_hex true to return hex data, false to return binary data
	 */
	public String
	getIssuerScript2
	(
			boolean is_hex
			)
	{
		String scripts = constructIssuerScript (script_template2, ISSUER_SCRIPT_TEMPLATE_2_TAG);

		if
		(
				!is_hex
				&&
				scripts != null
				)
		{
			return Transform.fromHexToBin (scripts);
		}
		else
		{
			return scripts;
		}
	}

	// ----------------------------------------------------------------------------------------------
	/** Returns script in tag 71 followed by script in tag 72 in hex. */
	public String
	getIssuerScripts
	(
			)
	{
		return getIssuerScripts (true);
	}

	// ----------------------------------------------------------------------------------------------
	/** Returns script in tag 71 followed by script in tag 72.
	 * @param is_hex true to return hex data, false to return binary data
	 */
	public String
	getIssuerScripts
	(
			boolean is_hex
			)
	{
		String scripts = constructIssuerScripts (script_template1, script_template2);

		if
		(
				!is_hex
				&&
				scripts != null
				)
		{
			return Transform.fromHexToBin (scripts);
		}
		else
		{
			return scripts;
		}
	}

	// ----------------------------------------------------------------------------------------------
	protected void
	extractIssuerScriptTemplates
	(
			String script_data,
			boolean is_hex
			) throws XStreamUnableToExtract
			{
		// Reads entries of one tag byte, one length byte and a value. Example: hex "7103AABBCC"
		// adds "AABBCC" to template 1. Any tag other than 71 or 72 fails the whole extraction.
		StringBuffer script_template1_buffer = new StringBuffer ();
		StringBuffer script_template2_buffer = new StringBuffer ();
		int          offset = 0;

		if (script_data != null)
		{
			String data = script_data;

			if (is_hex)
			{
				data = Transform.fromHexToBin (script_data);
			}

			// A remainder of two bytes or fewer is ignored, so a zero-length entry at the very end
			// is never read.
			while (data.length () > 2)
			{
				// Only the first byte is taken as the tag.
				String tag = Transform.fromBinToHex (data.substring(0,1));//Gets the EMV tag from the first byte
				offset++;
				int length = data.charAt(1);//Gets the length from the second byte
				offset++;

				if (length < 0)
				{
					length += 256;
				}

				// The length is checked against the bytes left after the tag and length bytes.
				if (length > (data.length () - 2))
				{
					StringBuffer msg = new StringBuffer ("Invalid length: ");
					msg.append (length);
					msg.append (" in EMV script data.");
					throw new XStreamUnableToExtract (Transform.getData (script_data), offset, msg.toString ());
				}

				String value = Transform.fromBinToHex(data.substring(2, 2+length));



				if (ISSUER_SCRIPT_TEMPLATE_1_TAG.equals (tag))
				{
					addDataToTemplate (script_template1_buffer, value);
				}
				else if (ISSUER_SCRIPT_TEMPLATE_2_TAG.equals (tag))
				{
					addDataToTemplate (script_template2_buffer, value);
				}
				else
				{
					StringBuffer msg = new StringBuffer ("Unexpected script tag: ");
					msg.append (tag);
					msg.append (" in EMV script data.  Expected ");
					msg.append (ISSUER_SCRIPT_TEMPLATE_1_TAG);
					msg.append (" or ");
					msg.append (ISSUER_SCRIPT_TEMPLATE_2_TAG);
					msg.append (".");
					throw new XStreamUnableToExtract (Transform.getData (script_data), offset - 1, msg.toString ());
				}

				// Moves past the whole entry to the next tag.
				data = data.substring (2 + length);
				offset += length;
			}
		}

		if (script_template1_buffer.length () > 0)
		{
			script_template1 = script_template1_buffer.toString ();
		}
		else
		{
			script_template1 = null;
		}

		if (script_template2_buffer.length () > 0)
		{
			script_template2 = script_template2_buffer.toString ();
		}
		else
		{
			script_template2 = null;
		}
			}

	// ----------------------------------------------------------------------------------------------
	protected String
	constructIssuerScripts
	(
			String script_template_1, 
			String script_template_2
			)
	{
		// Template 1 always comes before template 2. The result is null when neither yields
		// anything.
		StringBuffer scripts = new StringBuffer ();

		if (script_template_1 != null && !"".equals (script_template_1))
		{
			scripts.append (constructIssuerScript (script_template_1, ISSUER_SCRIPT_TEMPLATE_1_TAG));
		}

		if (script_template_2 != null && !"".equals (script_template_2))
		{
			scripts.append (constructIssuerScript (script_template_2, ISSUER_SCRIPT_TEMPLATE_2_TAG));
		}

		if (scripts.length () == 0)
		{
			return null;
		}
		else
		{
			return scripts.toString ();
		}
	}

	// ----------------------------------------------------------------------------------------------
	protected String
	constructIssuerScript
	(
			String template,
			String tag
			)
	{
		if (template == null
				||
				"".equals (template)
				)
		{
			return null;
		}
		else
		{
			// Consecutive separators produce no empty tokens.
			StringTokenizer tokr = new StringTokenizer (template, BELVIDOR_SCRIPT_SEPARATOR);
			StringBuffer    scripts = new StringBuffer ();

			while (tokr.hasMoreTokens ())
			{
				String data = tokr.nextToken ();

				if (!"".equals(data))
				{
					// A token that starts with the tag text and a length byte matching the rest is
					// treated as carrying its own tag and length and is appended unchanged.
					if (!data.startsWith (tag + getHexLength (data.substring (Math.min (4, data.length ())))))
					{
						scripts.append (tag);
						// Example: data "AABBCC" is 3 bytes, giving "7103AABBCC" for tag 71.
						scripts.append (getHexLength (data));
					}

					scripts.append (data);
				}
			}

			return scripts.toString ();
		}
	}

	// ----------------------------------------------------------------------------------------------
	private void
	addDataToTemplate
	(
			StringBuffer template,
			String data
			)
	{
		if (template.length () > 0)
		{
			template.append (BELVIDOR_SCRIPT_SEPARATOR);
		}

		template.append (data);
	}

	// ----------------------------------------------------------------------------------------------
	static
	String
	getHexLength
	(
			String data
			)
	{
		// Two hex characters per byte, so an odd count drops the half byte. The length is written
		// as a single byte, so only values up to 255 fit.
		int    length = data.length () / 2;
		return Transform.fromBinToHex (String.valueOf ((char)length));
	}
}
