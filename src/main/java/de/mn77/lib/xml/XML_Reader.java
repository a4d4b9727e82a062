/*
 * Parses XML from a file or stream into a DOM document that it keeps, with loading of external
 * entities and external DTDs turned off. getFirstPath then walks down that document by tag names.
 * A read call must come first, because the document starts as null.
 */
package de.mn77.lib.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XML_Reader {

	private final DocumentBuilder builder;
	private Document              xml = null;


	public XML_Reader() throws ParserConfigurationException {
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities or DTDs
		factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
		factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
		factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
		factory.setExpandEntityReferences( false );
		this.builder = factory.newDocumentBuilder();
	}

	/**
	 * Looks up the first segment in the whole document, then each later segment inside the first
	 * match of the previous one. For ("a", "b") it returns every b below the first a. When a list
	 * comes back empty, the remaining segments are skipped and the empty list is returned. With no
	 * segments it returns null.
	 */
	public NodeList getFirstPath( final String... pfad ) {
		NodeList list = null;
		for( final String segment : pfad )
			if( list == null )
				list = this.xml.getElementsByTagName( segment );
			else if( list.getLength() > 0 )
				list = ((Element)list.item( 0 )).getElementsByTagName( segment );
		return list;
	}

	public void read( final File datei ) throws SAXException, IOException {
		this.xml = this.builder.parse( datei );
		// Merges adjacent text nodes. The stream variant below does not normalize.
		this.xml.normalize();
		System.out.println( "Root element of the doc is " + this.xml.getDocumentElement().getNodeName() );
		System.out.println( this.xml.getFirstChild().getTextContent() );
	}

	public void read( final InputStream is ) throws SAXException, IOException {
		this.xml = this.builder.parse( is );
		System.out.println( this.xml.getFirstChild().getTextContent() );
	}
}
