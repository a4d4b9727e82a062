/*
 * Records one element seen by the streaming parser: its path of names from the root, its
 * attributes, and the text gathered so far.
 */
package de.mn77.lib.xml.parser;

import de.mn77.base.error.Err;

import java.util.HashMap;
import java.util.Map;

public class XML_Element {

	private final String[]               path;
	private String                       text;
	private HashMap<String, String> attributes;


	public XML_Element( final String... path ) {
		Err.ifNull( path );
		this.path = path;
	}

	/**
	 * Text can arrive in several pieces, for example around child elements, so each piece is
	 * appended to the earlier ones.
	 */
	public void addText( final String text ) {
		this.text = this.text == null ? text : this.text + text;
	}

	public String getAttribute( final String name ) {
		if( this.attributes == null ) return null;
		return this.attributes.get( name );
	}

	/**
	 * Returns null while no attribute has been set, because the map is only created on the first
	 * setAttribute.
	 */
	public Map<String, String> getAttributes() {
		return this.attributes;
	}

	/**
	 * The last path entry is the element's own name. An empty path makes this throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getName() {
		return this.path[this.path.length - 1];
	}

	public String[] getPath() {
		return this.path;
	}

	public String getText() {
		return this.text;
	}

	public void setAttribute( final String name, final String value ) {
		if( this.attributes == null ) this.attributes = new HashMap<>();
		this.attributes.put( name, value );
	}
}
