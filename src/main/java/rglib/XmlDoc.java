// rglib.XmlDoc: the maker's general XML document class, written here with only the members that zalneren calls.
package rglib;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

public class XmlDoc {
	protected Document document = null;

	public XmlDoc() {
		document = DocumentHelper.createDocument(DocumentHelper.createElement("ROWS"));
	}

	/**
	 * Text that does not parse leaves the document null.
	 */
	public XmlDoc(String xml) {
		try {
			document = DocumentHelper.parseText(xml);
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}

	public Document getDocument() {
		return document;
	}

	public Element selectSingleNode(String xpath) {
		return selectSingleNode(document.getRootElement(), xpath);
	}

	/**
	 * The first element the xpath finds from element, or null.
	 */
	public Element selectSingleNode(Element element, String xpath) {
		Node node = element.selectSingleNode(xpath);
		return node instanceof Element ? (Element) node : null;
	}

	public String getText(Element element) {
		return element.getText();
	}

	public String getAttributeValue(Element element, String attribute) {
		return element.attributeValue(attribute);
	}

	public Element addChild(Element parent, String name) {
		return addChild(parent, name, null);
	}

	/**
	 * A null name adds nothing and returns the parent.
	 */
	public Element addChild(Element parent, String name, Object value) {
		if (name == null) return parent;
		Element child = parent.addElement(name);
		if (value != null) child.setText(value.toString());
		return child;
	}

	public Element addChild(Element parent, String name, Object value, String attribute, String attributeValue) {
		Element child = addChild(parent, name, value);
		child.addAttribute(attribute, attributeValue);
		return child;
	}

	public void error(String message) {
		addChild(document.getRootElement(), "ERROR", message);
	}

	public Boolean HasError() {
		return selectSingleNode("//ERROR") != null;
	}

	public String asXML() {
		return document.asXML();
	}
}
