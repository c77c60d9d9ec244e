package belvidor.realtime.base24prosa;

import java.util.Vector;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldVar;
import belvidor.realtime.sdk.message.stream.StreamMessage;
import belvidor.realtime.sdk.message.stream.XStreamBase;

/**
 * Body of token BJ, 82 characters: the number of issuer script results (2 digits), then up to 8
 * results of 10 characters each, the rest filled.
 */
public class EmvIssuerScriptResultsData extends StreamMessage
{
	public EmvIssuerScriptResultsData()
	{
		super(MAX_SIZE, stream);
	}

	/**
	 * The results as IssuerScriptResult objects, in the order they were sent.
	 */
	public Vector getIssuerScriptResults() throws XStreamBase
	{
		Vector results = new Vector();
		String data = getField(Field.RESULTS);
		int count = Integer.parseInt(getField(Field.COUNT));

		for (int i = 0; i < count; i++)
		{
			IssuerScriptResult result = new IssuerScriptResult();
			result.fromMsg(data.substring(i * RESULT_SIZE, (i + 1) * RESULT_SIZE));
			results.add(result);
		}
		return results;
	}

	public static final class Field
	{
		public static final String COUNT = "Count";
		public static final String RESULTS = "Results";
	}

	private static final int RESULT_SIZE = 10;
	private static final int MAX_SIZE = 82;
	private static StreamFormatterContainer stream = new StreamFormatterContainer();

	static
	{
		stream.add(new StreamFormatterFieldFixed(Field.COUNT, Validator.getN(), 2));
		stream.add(new StreamFormatterFieldVar(Field.RESULTS, Validator.getAns(), 8 * RESULT_SIZE, true));
	}
}
