/*
 * Reads a script file and replays it line by line against one interchange driver loaded by class
 * name, acting as the switch around it. main strips comments, splits each line into words and
 * hands the first word to run. run either sets a configuration field, builds the driver and its
 * environment on "init", or feeds the driver an event; a failure is printed and recorded and the
 * script goes on. Message events are built field by field by build and routed through dispatch,
 * which picks the handler by reflection from the message type. show prints each returned Action
 * and keeps the state shared between lines: the last message to the transaction manager, which
 * "answer" copies, and the running timers, which "timeout" consumes.
 */
package belvidor.realtime.example;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belvidor.realtime.base24prosa.Base24Bem;
import belvidor.realtime.base24prosa.Header;
import belvidor.realtime.base24prosa.Iso8583Base24;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.extract.TranExtract;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.node.AInterchangeDriver8583;
import belvidor.realtime.sdk.node.AInterchangeDriverEnvironment;
import belvidor.realtime.sdk.node.Action;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Example: plays the payment switch for one interchange driver, driven by a script of one event a
 * line (see the README). It prints what each handler returns; events come out through the event
 * recorder.
 */
public class ScriptedSwitch {

	/**
	 * Fully qualified class name loaded on "init"; a "driver" line must set it before then.
	 */
	private String driver_class;
	private String name = "B24";
	private String user_parameter;
	/**
	 * Both roles default to on, and a "roles" line replaces both at once.
	 */
	private boolean sink = true;
	private boolean source = true;
	private String parent_key;

	private AInterchangeDriver8583 driver;
	private AInterchangeDriverEnvironment env;
	private Iso8583Post last_to_tranmgr;
	/**
	 * Maps the user reference of each timer the driver has set and not stopped to its data. show
	 * fills it, and "timeout" removes the entry as it passes the data back, so each setting can
	 * fire once.
	 */
	private final Map<String, Object> timers = new HashMap<>();

	public static void main(String[] args) throws Exception {
		ScriptedSwitch host = new ScriptedSwitch();
		for (String line : Files.readAllLines(Paths.get(args[0]))) {
			// Only a '#' that is the first non-blank character makes the line a comment; a blank
			// or comment line leaves no words and is skipped.
			List<String> words = words(line.replaceFirst("^\\s*#.*", ""));
			if (words.isEmpty())
				continue;
			System.out.println("> " + line.trim());
			try {
				host.run(words.get(0), words.subList(1, words.size()));
			} catch (InvocationTargetException e) {
				host.failed(e.getCause());
			} catch (Exception e) {
				host.failed(e);
			}
		}
	}

	private void run(String command, List<String> args) throws Exception {
		// Null when the command has no words after it.
		String arg = args.isEmpty() ? null : args.get(0);
		switch (command) {
		case "driver": driver_class = arg; break;
		case "name": name = arg; break;
		case "param": user_parameter = arg; break;
		// Both roles are tested as substrings of one word, so "sink,source" turns both on and a
		// word naming neither turns both off.
		case "roles": sink = arg.contains("sink"); source = arg.contains("source"); break;
		case "kek": parent_key = arg; break;
		case "init":
			driver = (AInterchangeDriver8583) Class.forName(driver_class).getDeclaredConstructor().newInstance();
			// The configuration fields are passed by value here, so "name", "param", "roles" or
			// "kek" lines after "init" only count at the next "init".
			env = new AInterchangeDriverEnvironment(name, user_parameter, sink, source, parent_key) {
			};
			driver.init(env);
			break;
		case "connected": show(driver.processInterchangeConnected(env)); break;
		case "disconnected": show(driver.processInterchangeDisconnected(env)); break;
		case "open": show(driver.processOpenCommand(env)); break;
		case "close": show(driver.processCloseCommand(env)); break;
		case "resync": show(driver.processResyncCommand(env)); break;
		case "get": System.out.println("  = " + driver.processGetCommand(env, arg)); break;
		case "set": show(driver.processSetCommand(env, arg, args.size() > 1 ? args.get(1) : null)); break;
		// Only a timer that show recorded and that was not stopped can fire; its stored data goes
		// back to the driver.
		case "timeout":
			if (!timers.containsKey(arg))
				System.out.println("  no timer '" + arg + "' is running");
			else
				show(driver.processTimeout(env, arg, timers.remove(arg)));
			break;
		case "remote":
			// The type is read as hex, so "0200" gives 0x200. The message is built on the driver's
			// own BASE24 type with the second word parsed as the header, then serialized and read
			// back through driver.newMsg, so the handler gets it as if it had been received.
			Iso8583Base24 built = ((Base24Bem) driver).newMsg();
			Header header = new Header();
			header.fromMsg(Transform.getData(args.get(1)), 0);
			built.putHeader(header);
			build(built, Integer.parseInt(arg, 16), args.subList(2, args.size()));
			Iso8583 received = (Iso8583) driver.newMsg(built.toMsg());
			dispatch(received, Iso8583.class, "Interchange");
			break;
		case "tm":
			Iso8583Post from_tranmgr = new Iso8583Post();
			dispatch(build(from_tranmgr, Integer.parseInt(arg, 16), args.subList(1, args.size())), Iso8583Post.class, "Tranmgr");
			break;
		case "answer":
			Iso8583Post answer = new Iso8583Post();
			// Copies the last message shown going to the transaction manager, gives it the
			// response type of that message and lays the words over it; before any such message
			// has been shown, this line fails.
			answer.fromMsg(last_to_tranmgr.toMsg());
			build(answer, Iso8583.MsgType.getResponse(last_to_tranmgr.getMsgType()), args);
			dispatch(answer, Iso8583Post.class, "Tranmgr");
			break;
		default:
			System.out.println("  unknown command '" + command + "'");
		}
	}

	/** Sets the type and the fields given as bit=value, or p<n>=value for a private field. */
	public static <M extends Iso8583> M build(M msg, int msg_type, List<String> fields) {
		msg.putMsgType(msg_type);
		for (String field : fields) {
			// The limit of 2 keeps any '=' inside the value; a word without '=' fails.
			String[] bit = field.split("=", 2);
			// A value like "hex:4142" is turned from hex into binary; any other value is used as
			// written.
			String value = bit[1].startsWith("hex:") ? Transform.fromHexToBin(bit[1].substring(4)) : bit[1];
			// A private field needs msg to be an Iso8583Post.
			if (bit[0].startsWith("p"))
				((Iso8583Post) msg).putPrivField(Integer.parseInt(bit[0].substring(1)), value);
			else
				msg.putField(Integer.parseInt(bit[0]), value);
		}
		return msg;
	}

	/**
	 * Calls the handler for the message type, named from its digits as the switch does: the class
	 * (1 auth, 2 financial, 3 file update, 4 reversal, 5 reconciliation, 6 administrative, 8
	 * network management), the function (request, its response, advice, its response) and the
	 * origin (acquirer, or card issuer for 2 and 3).
	 */
	private void dispatch(Iso8583 msg, Class<?> type, String side) throws Exception {
		// One hex digit each: 0x0210 gives class 2, function 1, origin 0.
		int msg_class = (msg.getMsgType() >> 8) & 0xF, function = (msg.getMsgType() >> 4) & 0xF, origin = msg.getMsgType() & 0xF;
		String party = origin >= 2 ? "CardIssuer" : "Acquirer";
		String handler;
		// Class 2 with origin 2 or more names the completion handlers: 0x0202 gives "TranCmp" and
		// 0x0212 "TranCmpRsp". Otherwise the two tables are indexed by class and function, so
		// 0x0420 gives "AcquirerRevAdv" and 0x0800 "NwrkMngReq"; a function digit above 3 or a
		// class above 8 throws.
		if (msg_class == 2 && origin >= 2)
			handler = "TranCmp" + (function == 1 ? "Rsp" : "");
		else
			handler = new String[] { "", "Auth", "Tran", party + "FileUpdate", party + "Rev", party + "Recon", "Admin", "", "NwrkMng" }[msg_class]
					+ new String[] { "Req", "ReqRsp", "Adv", "AdvRsp" }[function];
		// A public method is looked up with exact parameter types, such as
		// processNwrkMngReqFromInterchange(AInterchangeDriverEnvironment, Iso8583).
		show((Action) driver.getClass().getMethod("process" + handler + "From" + side, AInterchangeDriverEnvironment.class, type).invoke(driver, env, msg));
	}

	private void show(Action action) throws Exception {
		// && binds tighter than ||, so this means a null action, or all three lists empty.
		if (action == null || action.getMsgsToRemote().isEmpty() && action.getMsgsToTranmgr().isEmpty() && action.getTimerActions().isEmpty()) {
			System.out.println("  (nothing to do)");
			return;
		}
		for (Iso8583 msg : action.getMsgsToRemote())
			System.out.println("  to remote: " + Transform.getString(msg.toMsg()));
		for (Iso8583Post msg : action.getMsgsToTranmgr()) {
			// With several messages, the last one is the one "answer" copies.
			last_to_tranmgr = msg;
			// A message with private field 2 is stored with TranExtract under the source node
			// name.
			if (msg.isPrivFieldSet(2))
				TranExtract.putTran(env.getSourceNodeName(), msg.getPrivField(2), msg);
			StringBuilder fields = new StringBuilder();
			// Normal fields 2 to 126 and private fields 1 to 99 are printed in number order, each
			// value made printable.
			for (int nr = 2; nr < 127; nr++)
				if (msg.isFieldSet(nr))
					fields.append(' ').append(nr).append('=').append(printable(msg.getField(nr)));
			for (int nr = 1; nr < 100; nr++)
				if (msg.isPrivFieldSet(nr))
					fields.append(" p").append(nr).append('=').append(printable(msg.getPrivField(nr)));
			System.out.println("  to TM: " + Iso8583.MsgType.toString(msg.getMsgType()) + fields);
		}
		for (Action.Timer timer : action.getTimerActions()) {
			// STOP drops the timer; any other period records its data under the user reference or
			// replaces the data already there.
			if (timer.getPeriod() == Action.Timer.STOP) {
				timers.remove(timer.getUserRef());
				System.out.println("  timer stopped: " + timer.getUserRef());
			} else {
				timers.put(timer.getUserRef(), timer.getData());
				System.out.println("  timer set: " + timer.getUserRef() + " " + timer.getPeriod() + " ms, data " + timer.getData());
			}
		}
	}

	private void failed(Throwable e) {
		System.out.println("  failed: " + e);
		// Besides being printed, each failure goes to the event recorder.
		EventRecorder.recordEvent(e);
	}

	/** Text with characters outside printable ASCII shown as "hex:" and the whole value in hex. */
	private static String printable(String value) {
		// Every character must lie in 0x20 to 0x7E for the text form; a single control or
		// non-ASCII character sends the whole value to hex.
		return value.chars().allMatch(c -> c >= 0x20 && c < 0x7F) ? quoted(value) : "hex:" + Transform.fromBinToHex(value);
	}

	private static String quoted(String value) {
		// A value with a space, or an empty one, is quoted so that words reads it back as one
		// word.
		return value.contains(" ") || value.isEmpty() ? '"' + value + '"' : value;
	}

	/** The words of a line; a value in double quotes may hold spaces. */
	private static List<String> words(String line) {
		List<String> words = new ArrayList<>();
		// A word is either an optional prefix joined to a double-quoted part, or a run of
		// non-blanks: 43="MY SHOP" gives the word 43=MY SHOP, with the quotes dropped.
		Matcher word = Pattern.compile("(\\S*?)\"([^\"]*)\"|\\S+").matcher(line);
		while (word.find())
			words.add(word.group(2) != null ? word.group(1) + word.group(2) : word.group());
		return words;
	}
}
