/*
 * Streams through XML with StAX and reports each element to handlers registered by string key. A
 * key has the form of the event name, a colon, then the element's path from the root. parse keeps
 * a stack of the current names and a map of the elements still open, keyed by path without a
 * prefix. A start tag creates an XML_Element and dispatches START, non-blank text is appended and
 * dispatches TEXT, and an end tag dispatches END and pops the stack.
 */
package de.mn77.lib.xml.parser;

import de.mn77.base.data.convert.ConvertArray;
import de.mn77.base.data.convert.ConvertSequence;
import de.mn77.base.data.struct.I_Iterable;
import de.mn77.base.data.struct.I_List;
import de.mn77.base.data.struct.SimpleList;
import de.mn77.base.error.Err;
import de.mn77.base.event.A_StringEventHandler;
import de.mn77.base.sys.MOut;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.function.Consumer;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class XML_Parser extends A_StringEventHandler {

	public XML_Parser() {}


	/**
	 * Builds the key through the same iString format that parse uses, so a registered handler
	 * matches the key later dispatched for that path.
	 */
	public void eventAdd( final XML_EVENT type, final String[] element, final Consumer<XML_Element> z ) {
		final String epfad = this.iString( type, element );
		MOut.origin( epfad );
		this.eventAdd( epfad, z );
	}

	public void parse( final File file ) throws XMLStreamException, FileNotFoundException {
		final InputStream is = new FileInputStream( file );
		// The stream is closed when parsing ends. A failure while closing goes to Err.wrap
		// together with the file.
		try( is ) {
			this.parse( is );
		}
		catch( final IOException e ) {
			Err.wrap( e, file );
		}
	}

	public void parse( final InputStream is ) throws XMLStreamException {
		final XMLInputFactory factory = XMLInputFactory.newInstance();
		// Do not resolve external entities
		factory.setProperty( XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false );
		// Coalescing merges adjacent character data into one CHARACTERS event. Text split by child
		// elements still arrives in several events.
		factory.setProperty( XMLInputFactory.IS_COALESCING, true );
		final XMLStreamReader parser = factory.createXMLStreamReader( is );
		final I_List<String> curPath = new SimpleList<>();
		final HashMap<String, XML_Element> openElements = new HashMap<>();

		while( parser.hasNext() ) {
			final int event = parser.next();

			if( event == XMLStreamConstants.START_ELEMENT ) {
				final String elementName = parser.getLocalName();
				curPath.add( elementName );
				final String curPathString = this.iString( null, curPath );

				final XML_Element element = new XML_Element( curPath.toArray( String.class ) );
				// Keyed by path, so a later sibling with the same name reuses the key only after
				// the earlier one has ended and been removed.
				openElements.put( curPathString, element );
				MOut.origin( curPath );
				if( parser.getAttributeCount() > 0 ) {
					for( int i = 0; i < parser.getAttributeCount(); i++ )
						element.setAttribute( parser.getAttributeLocalName( i ), parser.getAttributeValue( i ) );
					MOut.origin( curPath );
				}
				this.eventStart( this.iString( XML_EVENT.START, curPath ), element );
			}
			if( event == XMLStreamConstants.CHARACTERS ) {
				// Skips blank chunks such as indentation between tags.
				if( !parser.isWhiteSpace() ) {
					final String curPathString = this.iString( null, curPath );
					final XML_Element element = openElements.get( curPathString );
					if( element == null ) continue;
					element.addText( parser.getText() );
					// TEXT fires once per chunk and carries the text gathered so far. For
					// <a>x<b/>y</a>, TEXT for /a first sees "x", then "xy".
					this.eventStart( this.iString( XML_EVENT.TEXT, curPath ), element );
				}
			}
			if( event == XMLStreamConstants.END_ELEMENT ) {
				final String curPathString = this.iString( null, curPath );
				final XML_Element element = openElements.get( curPathString );
				if( element != null ) {
					openElements.remove( curPathString );
					this.eventStart( this.iString( XML_EVENT.END, curPath ), element );
				}
				final String removed = curPath.removeIndex( curPath.size() - 1 );
				// The popped name must match the end tag, compared case-insensitively, otherwise
				// the mismatch goes to Err.forbidden.
				if( !removed.toLowerCase().equals( parser.getLocalName().toLowerCase() ) )
					Err.forbidden( "XML-Format-Fehler", openElements, removed, parser.getLocalName() );
			}
		}

	}

	public void parse( final String datei ) throws XMLStreamException, FileNotFoundException {
		final InputStream is = new FileInputStream( datei );
		try( is ) {
			this.parse( is );
		}
		catch( final IOException e ) {
			Err.wrap( e, datei );
		}
	}


	/**
	 * With a null type there is no prefix, which gives the plain path key for openElements. Both
	 * overloads must build the same format.
	 */
	private String iString( final XML_EVENT type, final I_Iterable<String> sa ) {
		final String prefix = type == null ? "" : type.name() + ":";
		return prefix + "/" + ConvertSequence.toString( "/", sa );
	}

	private String iString( final XML_EVENT type, final String[] sa ) {
		final String prefix = type == null ? "" : type.name() + ":";
		return prefix + "/" + ConvertArray.toString( "/", sa );
	}
}
