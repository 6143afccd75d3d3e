/*
 * Converts between DOM documents and text. Three serializers write a Document into a String
 * through a Xerces XMLSerializer on a StringWriter, and differ only in their output format
 * settings. Three parse overloads build a Document from a string, a stream or a file, all with the
 * same non-validating factory settings. Every method is static and shares no state: each call
 * creates its own formatter or factory. Each parser or I/O failure, and any exception during
 * serialization, is rethrown as InternalErrorException.
 */
package es.seltedor.catalogoformularios.util;

import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLHelper {

	/**
	 * Every member is static, so an instance holds nothing.
	 */
	public XMLHelper() {
	}

	/**
	 * Devuelve el documento XML pasado como parámetro serializado en forma de
	 * cadena.
	 * Esta versión no añade la declaración XML al principio del XML
	 * <?xml version="1.0" encoding="UTF-8"?>
	 * 
	 * @throws InternalErrorException
	 */
	public static String xmlDocToStringWithoutHeader(Document doc)
			throws InternalErrorException {
		try {
			// Compact output: no indentation, and no XML declaration, DOCTYPE or comment appears
			// in the result.
			OutputFormat formato = new OutputFormat();
			formato.setEncoding("UTF-8");
			formato.setIndenting(false);
			formato.setLineWidth(80);
			formato.setOmitDocumentType(true);
			formato.setOmitXMLDeclaration(true);
			formato.setOmitComments(true);
			XMLSerializer ser = new XMLSerializer(formato);
			StringWriter strWriter = new StringWriter();
			// Output goes to characters, not bytes, so the encoding set above produces no byte
			// conversion here.
			ser.setOutputCharStream(strWriter);
			ser.serialize(doc);
			strWriter.flush();
			// Closing a StringWriter has no effect, so toString below still returns everything
			// written.
			strWriter.close();
			return strWriter.toString();
		} catch (Exception e) {
			// Any exception, checked or runtime, is wrapped here.
			throw new InternalErrorException(e);
		}
	}

	/**
	 * Readable form of the same serialization: indented output, with the XML declaration and
	 * DOCTYPE kept and comments still dropped.
	 */
	public static String xmlDocToString(Document doc)
			throws InternalErrorException {
		try {
			OutputFormat formato = new OutputFormat();
			formato.setEncoding("UTF-8");
			formato.setIndenting(true);
			formato.setLineWidth(80);
			formato.setOmitDocumentType(false);
			formato.setOmitXMLDeclaration(false);
			formato.setOmitComments(true);
			XMLSerializer ser = new XMLSerializer(formato);
			StringWriter strWriter = new StringWriter();
			ser.setOutputCharStream(strWriter);
			ser.serialize(doc);
			strWriter.flush();
			strWriter.close();
			return strWriter.toString();
		} catch (Exception e) {
			throw new InternalErrorException(e);
		}
	}
        
        /**
	 * Devuelve el documento XML pasado como parámetro serializado en forma de
	 * cadena con la codificación ISO-8859-1.
	 * 
	 * @throws InternalErrorException
	 */
        public static String xmlDocToStringIso(Document doc)
			throws InternalErrorException {
		try {
			OutputFormat formato = new OutputFormat();
			// Only the encoding differs from xmlDocToString. The declaration names ISO-8859-1, and
			// characters outside that set are written as character references instead of raw
			// characters.
			formato.setEncoding("ISO-8859-1");
			formato.setIndenting(true);
			formato.setLineWidth(80);
			formato.setOmitDocumentType(false);
			formato.setOmitXMLDeclaration(false);
			formato.setOmitComments(true);
			XMLSerializer ser = new XMLSerializer(formato);
			StringWriter strWriter = new StringWriter();
			ser.setOutputCharStream(strWriter);
			ser.serialize(doc);
			strWriter.flush();
			strWriter.close();
			return strWriter.toString();
		} catch (Exception e) {
			throw new InternalErrorException(e);
		}
	}
        
	
	public static Document parse(String sxml) throws InternalErrorException {
		try {
			// Coalescing merges CDATA sections into the adjacent text nodes, and comments are left
			// out of the tree.
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
					.newInstance();
			documentBuilderFactory.setValidating(false);
			documentBuilderFactory.setCoalescing(true);
			documentBuilderFactory.setIgnoringComments(true);
			documentBuilderFactory.setIgnoringElementContentWhitespace(true);
			// No se resuelven entidades ni DTD externos
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// If the factory implementation does not support one of these feature names,
			// setFeature throws ParserConfigurationException, which is wrapped below.
			documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder documentBuilder = documentBuilderFactory
					.newDocumentBuilder();
			// The text is read as characters, so the encoding named in its declaration (for example
			// by xmlDocToStringIso) does not matter. A null string throws an unwrapped
			// NullPointerException.
			return documentBuilder.parse(new InputSource(new StringReader(sxml)));
		} catch (ParserConfigurationException e) {
			throw new InternalErrorException(e);
		} catch (IOException e) {
			throw new InternalErrorException(e);
		} catch (SAXException e) {
			throw new InternalErrorException(e);
		}
	}

	/**
	 * Same factory settings as the string overload. The parser reads bytes here, so it decodes
	 * them using the encoding in the document's own declaration.
	 */
	public static Document parse(InputStream in) throws InternalErrorException {
		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
					.newInstance();
			documentBuilderFactory.setValidating(false);
			documentBuilderFactory.setCoalescing(true);
			documentBuilderFactory.setIgnoringComments(true);
			documentBuilderFactory.setIgnoringElementContentWhitespace(true);
			// No se resuelven entidades ni DTD externos
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder documentBuilder = documentBuilderFactory
					.newDocumentBuilder();
            // A null stream makes DocumentBuilder.parse throw IllegalArgumentException, which
            // these catch blocks do not wrap.
            return documentBuilder.parse(in);			
		} catch (ParserConfigurationException e) {
			throw new InternalErrorException(e);
		} catch (IOException e) {
			throw new InternalErrorException(e);
		} catch (SAXException e) {
			throw new InternalErrorException(e);
		}
	}

    public static Document parse(File f) throws InternalErrorException {
		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
					.newInstance();
			documentBuilderFactory.setValidating(false);
			documentBuilderFactory.setCoalescing(true);
			documentBuilderFactory.setIgnoringComments(true);
			documentBuilderFactory.setIgnoringElementContentWhitespace(true);
			// No se resuelven entidades ni DTD externos
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder documentBuilder = documentBuilderFactory
					.newDocumentBuilder();
            // Relative references resolve against the file's location, but external DTDs are still
            // not loaded. A null file also throws an unwrapped IllegalArgumentException.
            return documentBuilder.parse(f);               
		} catch (ParserConfigurationException e) {
			throw new InternalErrorException(e);
		} catch (IOException e) {
			throw new InternalErrorException(e);
		} catch (SAXException e) {
			throw new InternalErrorException(e);
		}
	}

}
