/*
 * Holds parsed PO entries in insertion order and answers each lookup by a linear scan, acting on
 * the first item whose id matches.
 */
package de.mn77.lib.lang;

import de.mn77.base.data.struct.I_List;
import de.mn77.base.data.struct.SimpleList;
import de.mn77.base.sys.MOut;

public class PoData {

	private final I_List<PoItem> data = new SimpleList<>();



	public void add( final PoItem i ) { this.data.add( i ); }

	public I_List<PoItem> getItems() { return this.data; }

	public I_List<String> getWithoutTranslation() {
		final I_List<String> result = new SimpleList<>();
		for( final PoItem e : this.data ) {
			final String str = e.getStr();
			// A null and an empty translation both count as missing.
			if( str != null && str.length() != 0 ) continue;
			result.add( e.getId() );
		}
		return result;
	}

	/**
	 * Does nothing when no id matches; fuzzy can only be switched on here, never off.
	 */
	public void setTranslation( final String id, final String str, final boolean fuzzy ) {
		for( final PoItem e : this.data )
			if( e.getId().equals( id ) ) {
				e.strSet( str );
				if( fuzzy ) e.setFuzzy();
				return;
			}
	}

	@Override
	public String toString() { return "PoData[" + this.data.size() + "]"; }

	public String translate( final String key ) {
		for( final PoItem e : this.data )
			if( e.getId().equals( key ) ) return e.getStr();
		// An unknown key is reported and returned unchanged; a known key with no translation
		// returns its null string.
		MOut.print( "Unknown ID for translation: '" + key + "'" );
		return key;
	}

}
