/*
 * Writes an XML document to a stream through a StAX writer: the constructor emits the XML
 * declaration, and later calls add elements, attributes and text in document order. Calls must
 * follow the writer's nesting: open, then any attribute calls before text or child elements, then
 * close. finish ends the document and closes both the writer and the stream, so nothing can be
 * written after it. Each XMLStreamException is handed to Err.wrap.
 */
package de.mn77.lib.xml;

import de.mn77.base.error.Err;
import de.mn77.base.error.Err_Exception;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class XML_Output {

	/**
	 * Holds the stream as well, because closing an XMLStreamWriter does not close the stream below
	 * it.
	 */
	private XMLStreamWriter writer;
	private OutputStream    stream;


	public XML_Output( final OutputStream os ) throws Err_Exception {
		try {
			final XMLOutputFactory factory = XMLOutputFactory.newInstance();
			this.writer = factory.createXMLStreamWriter( os );
			this.writer.writeStartDocument();
			// Puts a line break after the declaration. The encoding constructor below does not do
			// this.
			this.writer.writeCharacters( "\n" );
			this.stream = os;
		}
		catch( final XMLStreamException e ) {
			Err.wrap( e, "Schreiben fehlgeschlagen" );
		}
	}

	public XML_Output( final OutputStream os, final String encoding ) throws Err_Exception {
		try {
			final XMLOutputFactory factory = XMLOutputFactory.newInstance();
			// The writer encodes with the given encoding, and the declaration states the same one,
			// so the two agree.
			this.writer = factory.createXMLStreamWriter( os, encoding );
			this.writer.writeStartDocument( encoding, "1.0" );
			this.stream = os;
		}
		catch( final XMLStreamException e ) {
			Err.wrap( e, "Schreiben fehlgeschlagen" );
		}
	}

	public void attribute( final String name, final String wert ) throws Err_Exception {
		try {
			this.writer.writeAttribute( name, wert );
		}
		catch( final XMLStreamException e ) {
			Err.wrap( e, "Schreiben fehlgeschlagen" );
		}
	}

	/**
	 * Writes nothing for a null value, so optional data can be passed without a check.
	 */
	public void attributeNull( final String name, final String wert ) throws Err_Exception {
		if( wert != null ) this.attribute( name, wert );
	}

	/**
	 * Ends whichever element is innermost, then adds a line break so that each closed element ends
	 * its line.
	 */
	public void close() throws Err_Exception {
		try {
			this.writer.writeEndElement();
			this.writer.writeCharacters( "\n" );
		}
		catch( final XMLStreamException e ) {
			Err.wrap( e, "Schreiben fehlgeschlagen" );
		}
	}

	/**
	 * Ignores its argument and ends the innermost element, not necessarily the one named.
	 */
	public void close( @SuppressWarnings( "unused" ) final String wirdnichtverwendet ) throws Err_Exception {
		this.close();
	}

	/**
	 * Ends any elements still open, then flushes and closes the writer before closing the stream.
	 */
	public void finish() throws Err_Exception {
		try {
			this.writer.writeEndDocument();
			this.writer.close();
			this.stream.close();
		}
		catch( final XMLStreamException e ) {
			Err.wrap( e, "Schreiben fehlgeschlagen" );
		}
		catch( final IOException e ) {
			Err.wrap( e, "Schreiben fehlgeschlagen" );
		}
	}

	public XMLStreamWriter getWriter() {
		return this.writer;
	}

	public void open( final String name ) throws Err_Exception {
		try {
			this.writer.writeStartElement( name );
		}
		catch( final XMLStreamException e ) {
			Err.wrap( e, "Schreiben fehlgeschlagen" );
		}
	}

	/**
	 * Writes a complete element holding only text, for example quickText("name", "x") gives
	 * <name>x</name> followed by a line break.
	 */
	public void quickText( final String name, final String text ) throws Err_Exception {
		this.open( name );
		this.text( text );
		this.close();
	}

	public void text( final String text ) throws Err_Exception {
		try {
			this.writer.writeCharacters( text );
		}
		catch( final XMLStreamException e ) {
			Err.wrap( e, "Schreiben fehlgeschlagen" );
		}
	}
}
