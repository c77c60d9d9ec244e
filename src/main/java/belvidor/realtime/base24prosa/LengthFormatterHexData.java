/*
 * Wraps another length formatter so that the length on the wire counts bytes while the field value
 * is held as hex text, two characters per byte. Reading doubles the length that the wrapped
 * formatter decodes. Writing and checking halve the character count before handing it on. The
 * format length and the describe methods go straight to the wrapped formatter, because the prefix
 * itself is unchanged.
 */
package belvidor.realtime.base24prosa;

import belvidor.realtime.sdk.message.ILengthFormatter;
import belvidor.realtime.sdk.message.Int;
import belvidor.realtime.sdk.message.XFormatFailure;

public class LengthFormatterHexData implements ILengthFormatter
{
  private ILengthFormatter actual_length_formatter;

  // -----------------------------------------------------------------------------------------------------------

  public 
  LengthFormatterHexData
  (
    ILengthFormatter actual_length_formatter
  )
  {
    this.actual_length_formatter = actual_length_formatter;
  } 

  // -----------------------------------------------------------------------------------------------------------

  @Override
  public final
  int
  fromMsg
  (
    byte[]	in_msg, 
    int       	offset, 
    Int  	length
  ) throws XFormatFailure
  {
    // The wrapped formatter advances past the prefix and stores the decoded byte count in
    // length.data.
    offset = actual_length_formatter.fromMsg (in_msg, offset, length);

    // Example: a prefix that decodes to 5 makes the field read 10 hex characters.
    length.data = length.data * 2;

    return offset;
  }

  // -----------------------------------------------------------------------------------------------------------

  @Override
  public final
  int
  toMsg 
  (
    int        length,
    byte[] 	out_msg_buf,
    int       	offset
  ) throws XFormatFailure
  {
    // Integer division: a 10-character value writes 5, and an odd 9-character value writes 4,
    // losing the half byte.
    length = length / 2;

    return actual_length_formatter.toMsg (length, out_msg_buf, offset);
  }

  // -----------------------------------------------------------------------------------------------------------

  @Override
  public final
  boolean
  checkLength
  (
    int length
  )
  {
    // The limits of the wrapped formatter apply to bytes, so 20 hex characters are checked as 10.
    return actual_length_formatter.checkLength (length / 2);
  }

  // -----------------------------------------------------------------------------------------------------------

  @Override
  public final
  int
  getFormatLength
  (
  )
  {
    return actual_length_formatter.getFormatLength ();
  }

  // -----------------------------------------------------------------------------------------------------------

  @Override
  public final
  String
  describePacking
  (
  )
  {
    return actual_length_formatter.describePacking ();
  }

  // -----------------------------------------------------------------------------------------------------------

  @Override
  public final
  String
  describeFormat
  (
  )
  {
    return actual_length_formatter.describeFormat ();
  }

  // -----------------------------------------------------------------------------------------------------------

  @Override
  public final
  String
  describeLen ()
  {
    return actual_length_formatter.describeLen ();
  }
}
