/*
 * Covers three XML helpers: a streaming writer that escapes text and attribute values, a DOM
 * reader queried by element paths, and an event parser that calls handlers for start, text and end
 * events on matching paths. The writer's declaration names an encoding when one is given.
 * Documents written by the writer are read back, so both sides must agree. The parser case also
 * checks that failed parses close the file by scanning the process's open file descriptors under
 * /proc.
 */
package de.mn77.lib.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.mn77.lib.xml.parser.XML_EVENT;
import de.mn77.lib.xml.parser.XML_Element;
import de.mn77.lib.xml.parser.XML_Parser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.NodeList;

class XmlTest {

	@TempDir
	File dir;


	/**
	 * Writes one fixed document. Attributes follow open before any child or text, and each close
	 * ends the innermost open element. attributeNull with null writes nothing, as the expected
	 * string shows.
	 */
	static void write( final XML_Output out ) throws Exception {
		out.open( "root" );
		out.attribute( "id", "1" );
		out.attributeNull( "none", null );
		out.open( "item" );
		out.attribute( "q", "a\"b" );
		out.text( "x < y & z" );
		out.close();
		out.quickText( "item", "second" );
		out.close();
		out.finish();
	}

	@Test
	void writeXml() throws Exception {
		// Overriding close to append a marker shows in the output that finish closed the stream,
		// and that it did so last.
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream() {

			@Override
			public void close() throws IOException {
				this.write( "|closed".getBytes() );
			}
		};
		XmlTest.write( new XML_Output( bytes ) );
		// Without an encoding the declaration has none and ends with a space before "?>". Quotes
		// and text are escaped, and a newline follows each closing tag.
		assertEquals( "<?xml version=\"1.0\" ?>\n<root id=\"1\"><item q=\"a&quot;b\">x &lt; y &amp; z</item>\n<item>second</item>\n</root>\n|closed",
			bytes.toString() );
		final ByteArrayOutputStream utf8 = new ByteArrayOutputStream();
		new XML_Output( utf8, "UTF-8" ).finish();
		// With an encoding the declaration names it and nothing follows it.
		assertEquals( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>", utf8.toString() );
		final ByteArrayOutputStream latin1 = new ByteArrayOutputStream();
		final XML_Output out = new XML_Output( latin1, "ISO-8859-1" );
		out.quickText( "t", "Grüße" );
		out.finish();
		// The bytes are decoded as ISO-8859-1, so intact umlauts show the writer encoded in that
		// charset.
		assertEquals( "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><t>Grüße</t>\n", latin1.toString( "ISO-8859-1" ) );
	}

	@Test
	void readDom() throws Exception {
		final File file = new File( this.dir, "doc.xml" );
		XmlTest.write( new XML_Output( new FileOutputStream( file ) ) );
		final XML_Reader reader = new XML_Reader();
		reader.read( file );
		// getFirstPath follows the names from the root and returns all elements with the last
		// name.
		NodeList items = reader.getFirstPath( "root", "item" );
		assertEquals( 2, items.getLength() );
		assertEquals( "x < y & z", items.item( 0 ).getTextContent() );
		// The same reader can read again; the later document replaces the earlier one.
		reader.read( new ByteArrayInputStream( "<a><b>1</b></a>".getBytes() ) );
		items = reader.getFirstPath( "a", "b" );
		assertEquals( "1", items.item( 0 ).getTextContent() );
		// Only elements under the first match of the path are returned: the two items under items,
		// not the one under other; a missing step gives an empty list.
		reader.read( new ByteArrayInputStream( "<root><items><item id=\"1\"/><item id=\"2\"/></items><other><item id=\"3\"/></other></root>".getBytes() ) );
		items = reader.getFirstPath( "root", "items", "item" );
		assertEquals( 2, items.getLength() );
		assertEquals( "2", ((org.w3c.dom.Element)items.item( 1 )).getAttribute( "id" ) );
		assertEquals( 0, reader.getFirstPath( "root", "nowhere", "item" ).getLength() );
	}

	/**
	 * Resolves a /proc descriptor link to the path it points at; unreadable links give "" and so
	 * never match.
	 */
	static String target( final java.nio.file.Path fd ) {
		try {
			return java.nio.file.Files.readSymbolicLink( fd ).toString();
		}
		catch( final IOException e ) {
			return "";
		}
	}

	@Test
	void pathEvents() throws Exception {
		final String doc = "<root><item k=\"v\">one</item><sub><item>two</item></sub><plain/></root>";
		final List<String> seen = new CopyOnWriteArrayList<>();
		final XML_Parser parser = new XML_Parser();
		// Paths start at the root element, so "root/item" matches only the direct child item, not
		// the one under sub.
		parser.eventAdd( XML_EVENT.START, new String[] { "root", "item" }, e -> seen.add( "start " + e.getName() + " " + e.getAttribute( "k" ) ) );
		parser.eventAdd( XML_EVENT.TEXT, new String[] { "root", "sub", "item" }, e -> seen.add( "text " + e.getText() ) );
		parser.eventAdd( XML_EVENT.END, new String[] { "root", "item" }, e -> seen.add( "end " + String.join( "/", e.getPath() ) + " " + e.getText() ) );
		parser.eventAdd( XML_EVENT.START, new String[] { "root", "plain" }, e -> seen.add( "start plain " + e.getAttributes() ) );
		parser.parse( new ByteArrayInputStream( doc.getBytes() ) );
		// An element without attributes yields null from getAttributes, as "start plain null"
		// shows.
		assertEquals( List.of( "start item v", "end root/item one", "text two", "start plain null" ), seen );

		final File file = new File( this.dir, "p.xml" );
		java.nio.file.Files.writeString( file.toPath(), doc );
		seen.clear();
		parser.parse( file );
		parser.parse( file.getPath() );
		// The File and String overloads each fire the same four events, giving eight.
		assertEquals( 8, seen.size() );
		java.nio.file.Files.writeString( file.toPath(), "<a></b>" );
		assertThrows( Exception.class, () -> parser.parse( file ) );
		assertThrows( Exception.class, () -> parser.parse( file.getPath() ) );
		// The descriptor links hold resolved paths, so the file path is resolved too; any match
		// means a failed parse left the file open.
		final String real = file.toPath().toRealPath().toString();
		try( var fds = java.nio.file.Files.list( java.nio.file.Path.of( "/proc/self/fd" ) ) ) {
			assertTrue( fds.map( XmlTest::target ).noneMatch( real::equals ), "the file is still open" );
		}
		assertThrows( Exception.class, () -> parser.parse( new ByteArrayInputStream( "<a></b>".getBytes() ) ) );
		seen.clear();
		// This handler is added to those already registered; the following documents have root t,
		// so only it fires.
		parser.eventAdd( XML_EVENT.END, new String[] { "t" }, e -> seen.add( e.getText() ) );
		parser.parse( new ByteArrayInputStream( "<t>&lt; &gt;</t>".getBytes() ) );
		parser.parse( new ByteArrayInputStream( "<t>a&#32;b</t>".getBytes() ) );
		// Entity and numeric character references arrive decoded in the handler's text.
		assertEquals( List.of( "< >", "a b" ), seen );
	}

}
