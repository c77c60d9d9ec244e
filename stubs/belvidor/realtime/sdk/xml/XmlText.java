package belvidor.realtime.sdk.xml;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Helper of the SDK stand-in: the XML text of a set of values, with the JDK's XML support. A value
 * named "A.B" is the text of element B inside element A, under the root element.
 */
public final class XmlText {

	public static String write(String root_name, Map<String, String> values) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement(root_name);
			doc.appendChild(root);
			for (Map.Entry<String, String> entry : values.entrySet()) {
				Element parent = root;
				for (String name : entry.getKey().split("\\.")) {
					Element child = null;
					for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
						if (node.getNodeName().equals(name))
							child = (Element) node;
					if (child == null)
						child = (Element) parent.appendChild(doc.createElement(name));
					parent = child;
				}
				parent.setTextContent(entry.getValue());
			}
			StringWriter text = new StringWriter();
			javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.transform(new DOMSource(doc), new StreamResult(text));
			return text.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The values under the root element, which must have root_name. */
	public static Map<String, String> read(String root_name, String xml) throws XBelvidor {
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
		} catch (Exception e) {
			throw new XBelvidor("Invalid XML: " + e.getMessage());
		}
		if (!root.getNodeName().equals(root_name))
			throw new XBelvidor("Expected <" + root_name + ">, found <" + root.getNodeName() + ">");
		Map<String, String> values = new LinkedHashMap<>();
		collect(root, "", values);
		return values;
	}

	private static void collect(Element parent, String prefix, Map<String, String> values) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				Element child = (Element) node;
				boolean leaf = true;
				for (Node inner = child.getFirstChild(); inner != null; inner = inner.getNextSibling())
					leaf &= !(inner instanceof Element);
				if (leaf)
					values.put(prefix + child.getNodeName(), child.getTextContent());
				else
					collect(child, prefix + child.getNodeName() + ".", values);
			}
		}
	}
}
