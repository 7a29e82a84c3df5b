package ges.common.xml;

import java.util.List;

import org.jdom2.Element;
import org.jdom2.IllegalDataException;
import org.jdom2.IllegalNameException;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Knoten eines {@link XmlDoc}: hüllt ein JDOM-Element ein. Werte sind Kindelemente mit Text.
 */
public class DocNode {
	private final Element element;

	/**
	 * Package-private: DocNodes come only from XmlDoc or from other DocNodes.
	 */
	DocNode(Element element) {
		this.element = element;
	}

	/**
	 * @return das eingehüllte Element
	 */
	public Element getJDomNode() {
		return element;
	}

	public String getNodeName() {
		return element.getName();
	}

	public String getNodeValue() {
		return element.getText();
	}

	/**
	 * @param path Namen der Kindelemente, getrennt durch '/'
	 * @return erster passender Knoten oder null
	 */
	public DocNode findNode(String path) {
		Element e = element;
		// Each step takes the first child with that name. A leading or doubled '/' gives an empty
		// name, which matches no child, so the result is null.
		for (String name : path.split("/")) {
			e = e.getChild(name);
			if (e == null) {
				return null;
			}
		}
		// Every call wraps the element anew, so two DocNodes for one element are different objects
		// sharing the same tree.
		return new DocNode(e);
	}

	/**
	 * wie {@link #findNode(String)}, legt mit create fehlende Knoten des Pfades an
	 */
	public DocNode findNode(String path, boolean create) throws XmlDocException {
		if (!create) {
			return findNode(path);
		}
		Element e = element;
		// Existing children are reused. Only the missing rest of the path is created, each part
		// appended as the last child.
		for (String name : path.split("/")) {
			Element child = e.getChild(name);
			if (child == null) {
				// An invalid XML name throws here. Levels already created earlier in this call
				// stay in the tree.
				child = newElement(name);
				e.addContent(child);
			}
			e = child;
		}
		return new DocNode(e);
	}

	/**
	 * hängt immer einen neuen, leeren Kindknoten an
	 */
	public DocNode addNode(String name) throws XmlDocException {
		Element child = newElement(name);
		element.addContent(child);
		return new DocNode(child);
	}

	/**
	 * hängt eine tiefe Kopie von node als Kindknoten an
	 *
	 * @return die Kopie
	 */
	public DocNode copyNode(DocNode node) throws XmlDocException {
		// The clone has no parent, so it can be added here. JDOM refuses to add an element that is
		// still attached elsewhere.
		Element copy = node.element.clone();
		element.addContent(copy);
		return new DocNode(copy);
	}

	/**
	 * entfernt diesen Knoten aus seinem Elternknoten
	 */
	public void remove() {
		// The detached element keeps its children, and this DocNode still wraps it.
		element.detach();
	}

	/**
	 * @return Anzahl der Kindelemente
	 */
	public int getChildNodeCount() {
		// Only elements are counted, not text or comments, which matches the index used by
		// getChildNode.
		return element.getChildren().size();
	}

	/**
	 * @param index Position unter den Kindelementen
	 */
	public DocNode getChildNode(int index) throws XmlDocException {
		List<Element> children = element.getChildren();
		if (index < 0 || index >= children.size()) {
			throw new XmlDocException("Knoten " + index + " von " + getNodeName() + " existiert nicht");
		}
		return new DocNode(children.get(index));
	}

	/**
	 * @return neues Dokument mit einer Kopie des Kindknotens name als Wurzel
	 */
	public XmlDoc getXmlDoc(String name) throws XmlDocException {
		Element child = element.getChild(name);
		if (child == null) {
			throw new XmlDocException("Knoten " + name + " existiert nicht");
		}
		// The copy is parentless and belongs to the new document, so edits there never reach this
		// one.
		return new XmlDoc(child.clone());
	}

	/**
	 * ersetzt den Kindknoten name durch einen mit Kopien der Kindknoten von doc.Root
	 */
	public void setXmlDoc(String name, XmlDoc doc) throws XmlDocException {
		// The replacement is built completely before anything is removed, so an invalid name
		// leaves the old child in place.
		Element node = newElement(name);
		// Only child elements are copied. Text and attributes directly on doc.Root are not carried
		// over.
		for (Element child : doc.Root.element.getChildren()) {
			node.addContent(child.clone());
		}
		// Every child named name is removed, not just the first. The new node goes to the end.
		element.removeChildren(name);
		element.addContent(node);
	}

	/**
	 * setzt den Wert des Kindknotens name, legt ihn bei Bedarf an; null ergibt einen leeren Knoten
	 */
	public void setValue(String name, String value) throws XmlDocException {
		Element child = element.getChild(name);
		if (child == null) {
			// Only the first child with this name is updated. Later duplicates keep their values.
			addValue(name, value);
		} else {
			setText(child, value);
		}
	}

	public void setValue(String name, boolean value) throws XmlDocException {
		setValue(name, String.valueOf(value));
	}

	public void setValue(String name, int value) throws XmlDocException {
		setValue(name, String.valueOf(value));
	}

	/**
	 * hängt immer einen neuen Kindknoten name mit dem Wert an
	 */
	public void addValue(String name, String value) throws XmlDocException {
		Element child = newElement(name);
		// The text is checked before the child is attached, so an invalid character leaves the
		// tree unchanged.
		setText(child, value);
		element.addContent(child);
	}

	public void addValue(String name, boolean value) throws XmlDocException {
		addValue(name, String.valueOf(value));
	}

	public void addValue(String name, int value) throws XmlDocException {
		addValue(name, String.valueOf(value));
	}

	/**
	 * @return Text des Kindknotens name, "" wenn er fehlt
	 */
	public String getValue(String name) {
		return getValueDefault(name, "");
	}

	/**
	 * @return Text des Kindknotens name, def wenn er fehlt
	 */
	public String getValueDefault(String name, String def) {
		Element child = element.getChild(name);
		return child == null ? def : child.getText();
	}

	/**
	 * @return true bei "true", "1" oder "yes"; false wenn der Knoten fehlt
	 */
	public boolean getBoolean(String name) {
		return getBooleanDefault(name, false);
	}

	public boolean getBooleanDefault(String name, boolean def) {
		Element child = element.getChild(name);
		if (child == null) {
			return def;
		}
		String value = child.getTextTrim();
		// "true" and "yes" match ignoring case and surrounding spaces, "1" only exactly. Any other
		// text, including empty, gives false. def applies only when the node is missing.
		return value.equalsIgnoreCase("true") || value.equals("1") || value.equalsIgnoreCase("yes");
	}

	/**
	 * @return Zahl im Kindknoten name, 0 wenn er fehlt oder leer ist
	 * @throws XmlDocException keine Zahl
	 */
	public int getInteger(String name) throws XmlDocException {
		return getIntegerDefault(name, 0);
	}

	public int getIntegerDefault(String name, int def) throws XmlDocException {
		String value = getValueDefault(name, "").trim();
		try {
			// Whitespace-only text counts as empty and gives def. Values outside the int range
			// throw just like non-numbers.
			return value.isEmpty() ? def : Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new XmlDocException(name + ": keine Zahl: " + value, e);
		}
	}

	public long getLong(String name) throws XmlDocException {
		String value = getValue(name).trim();
		try {
			// There is no default variant here: a missing or empty node always gives 0.
			return value.isEmpty() ? 0 : Long.parseLong(value);
		} catch (NumberFormatException e) {
			throw new XmlDocException(name + ": keine Zahl: " + value, e);
		}
	}

	/**
	 * @return Attribut name dieses Knotens, "" wenn es fehlt
	 */
	public String getAttribute(String name) {
		return getAttribute(name, "");
	}

	public String getAttribute(String name, String def) {
		return element.getAttributeValue(name, def);
	}

	public void setAttribute(String name, String value) throws XmlDocException {
		try {
			element.setAttribute(name, value);
		} catch (IllegalNameException | IllegalDataException e) {
			throw new XmlDocException(e.getMessage(), e);
		}
	}

	@Override
	public String toString() {
		// The compact format trims and normalizes whitespace in text, so the output can differ
		// from the stored value.
		return new XMLOutputter(Format.getCompactFormat()).outputString(element);
	}

	/**
	 * Turns JDOM's unchecked name error into the checked XmlDocException.
	 */
	private static Element newElement(String name) throws XmlDocException {
		try {
			return new Element(name);
		} catch (IllegalNameException e) {
			throw new XmlDocException(e.getMessage(), e);
		}
	}

	/**
	 * Turns JDOM's unchecked data error into the checked XmlDocException.
	 */
	private static void setText(Element e, String value) throws XmlDocException {
		try {
			e.setText(value);
		} catch (IllegalDataException ex) {
			throw new XmlDocException(ex.getMessage(), ex);
		}
	}
}
