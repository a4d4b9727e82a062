/*
 * Builds one PO entry piece by piece: id and translation grow by appending quoted fragments, and
 * comments go into a list made on first use.
 */
package de.mn77.lib.lang;

import de.mn77.base.data.struct.I_List;
import de.mn77.base.data.struct.SimpleList;

public class PoItem {

	private String           id       = null;
	private String           str      = null;
	private boolean          fuzzy    = false;
	/**
	 * Stays null until addComment runs, so getComments returns null for an item without comments.
	 */
	private I_List<String>   comments = null;


	public void addComment( final String comment ) {
		if( this.comments == null ) this.comments = new SimpleList<>();
		this.comments.add( comment );
	}

	public I_List<String> getComments() { return this.comments; }

	public String getId()  { return this.id; }

	public String getStr() { return this.str; }

	public void idAppend( final String s ) {
		// Each backslash-quote becomes a plain quote; the first call sets the id and later calls
		// extend it.
		final String s2 = s.replace( "\\\"", "\"" );
		if( this.id == null )
			this.id = s2;
		else
			this.id += s2;
	}

	public boolean isFuzzy() { return this.fuzzy; }

	public void setFuzzy() { this.fuzzy = true; }

	public void strAppend( final String s ) {
		final String s2 = s.replace( "\\\"", "\"" );
		if( this.str == null )
			this.str = s2;
		else
			this.str += s2;
	}

	public void strSet( final String s ) { this.str = s; }

}
