package ges.common.xml;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * XML-Dokument (auf JDOM2) mit dem Wurzelknoten {@link #Root}.
 */
public class XmlDoc {
	/**
	 * Used only for documents created empty. Loaded files keep their own root name.
	 */
	private static final String ROOT = "root";

	/** Wurzelknoten */
	public DocNode Root;

	private Document document;

	/** zuletzt geladene Datei, Ziel von {@link #saveFileBack()} */
	private File file;

	/**
	 * Neues Dokument mit leerem Wurzelknoten
	 */
	public XmlDoc() {
		this(new Element(ROOT));
	}

	/**
	 * Dokument aus einer Datei
	 *
	 * @param file XML-Datei
	 * @throws XmlDocException Datei ist kein gültiges XML
	 * @throws IOException Lesefehler
	 */
	public XmlDoc(File file) throws XmlDocException, IOException {
		loadFromFile(file);
	}

	/** Dokument mit dem (losgelösten) Element als Wurzel */
	XmlDoc(Element root) {
		document = new Document(root);
		// document and Root must always wrap the same root element; loadFromFile replaces both
		// together.
		Root = new DocNode(root);
	}

	public void loadFromFile(String fileName) throws XmlDocException, IOException {
		loadFromFile(new File(fileName));
	}

	/**
	 * Lädt die Datei (beliebiger Wurzelname) und merkt sie sich für {@link #saveFileBack()}.
	 */
	public void loadFromFile(File file) throws XmlDocException, IOException {
		try {
			// If parsing or reading fails, document, Root and file all keep their previous values.
			document = new SAXBuilder().build(file);
		} catch (JDOMException e) {
			throw new XmlDocException(file + ": " + e.getMessage(), e);
		}
		Root = new DocNode(document.getRootElement());
		// Set only after a successful parse, so saveFileBack never targets a file that failed to
		// load.
		this.file = file;
	}

	public void saveToFile(String fileName) throws IOException {
		saveToFile(new File(fileName));
	}

	public void saveToFile(File file) throws IOException {
		// The raw format writes text as stored, without adding indentation.
		write(document, file, Format.getRawFormat());
	}

	public void saveToFilePretty(String fileName) throws IOException {
		// The target is not remembered here either; saveFileBack keeps writing to the loaded file.
		write(document, new File(fileName), Format.getPrettyFormat());
	}

	/**
	 * Speichert in die zuletzt geladene Datei.
	 *
	 * @throws XmlDocException es wurde keine Datei geladen
	 * @throws IOException Schreibfehler
	 */
	public void saveFileBack() throws XmlDocException, IOException {
		if (file == null) {
			throw new XmlDocException("Es wurde keine Datei geladen");
		}
		saveToFile(file);
	}

	/**
	 * Schreibt UTF-8 mit Deklaration erst in eine temporäre Datei daneben und benennt sie dann um,
	 * damit ein Abbruch die alte Datei nicht zerstört. Synchronisiert, weil dieselbe Datei
	 * (BatchList.xml) aus mehreren Threads geschrieben wird.
	 */
	private static synchronized void write(Document document, File file, Format format) throws IOException {
		// The lock is class-wide, so writes to different files also wait for each other.
		Path target = file.getAbsoluteFile().toPath();
		// The temp file sits beside the target, e.g. BatchList.xml.tmp next to BatchList.xml, so
		// the move stays within one directory.
		Path tmp = target.resolveSibling(target.getFileName() + ".tmp");
		try (OutputStream out = Files.newOutputStream(tmp)) {
			new XMLOutputter(format).output(document, out);
		}
		// If writing throws, the move never happens: the target is untouched and the .tmp file is
		// left behind.
		Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING);
	}
}
