/*
 * Builds a list of search words from wiki text. Each line is split into words, and the words are
 * trimmed of surrounding symbols. One-character words and integers are dropped, and the rest are
 * stored lower-cased in a set. Mixed-case words are split again in hard mode at capitals, digits,
 * '_' and '-', so their parts are indexed too, and the page name is added unchanged.
 */
package de.mn77.lib.wiki77;

import de.mn77.base.data.struct.I_List;
import de.mn77.base.data.struct.SimpleList;

import java.util.HashSet;
import java.util.List;

public class Wiki77_Words {

	private final String WORD_SPECIAL_CHARS = "_-";


	// Public methods

	public String[] parse( final String wikiname, final String wiki ) {
		final List<String> lines = Lib_Wiki77.parseLines( wiki );
		final HashSet<String> words = new HashSet<>();
		for( final String line : lines )
			this.parseLine( words, line, false );
		words.add( wikiname );

		// The set removes duplicates and leaves the array order unspecified.
		return words.toArray( new String[words.size()] );
	}


	// Private methods

	private boolean isInWordChar( final char c, final boolean hard ) {
		// Soft mode keeps letters, digits, '_' and '-' inside a word; hard mode keeps letters
		// only.
		if( hard && c >= '0' && c <= '9' )
			return false;
		if( !this.toRemove( c, false ) )
			return true;
		if( hard )
			return false;
		if( this.WORD_SPECIAL_CHARS.indexOf( c ) > -1 )
			return true;
		return false;
	}

	private boolean isNumber( final String s ) {
		try {
			Integer.parseInt( s );
			return true;
		}
		catch( final NumberFormatException e ) {
			return false;
		}
	}

	private void parseLine( final HashSet<String> words, final String line, final boolean hard ) {
		final Iterable<String> parts = this.split( line.trim(), hard );
		for( final String part : parts ) {
			final String trimmed = this.trim( part );
			// Example: 'my_WikiPage' adds 'my_wikipage', then the hard pass adds 'my', 'wiki' and
			// 'page'; hard parts hold at most one leading capital, so recursion stops after one
			// level.
			if( trimmed.length() > 1 && !this.isNumber( trimmed ) ) {
				words.add( trimmed.toLowerCase() );
				if( !trimmed.equals( trimmed.toUpperCase() ) )
					if( this.split( trimmed, true ).size() > 1 )
						this.parseLine( words, trimmed, true ); // Wiederhole mit hard parsing
			}
		}
	}

	private I_List<String> split( final String s, final boolean hard ) {
		final I_List<String> result = new SimpleList<>();

		if( s.length() == 0 )
			return result;

		int wordStart = -1;
		for( int idx = 0; idx < s.length(); idx++ ) {
			final char c = s.charAt( idx );

			if( wordStart >= 0 ) {
				final boolean isOk = this.isInWordChar( c, hard );
				// In hard mode a capital, ASCII or 'À' to 'Ý', ends the current word and starts a
				// new one, so 'WikiPage' splits into 'Wiki' and 'Page'.
				if( hard && isOk && ( c >= 'A' && c <= 'Z' || c >= 'À' && c <= 'Ý' ) ) {
					final String newWord = s.substring( wordStart, idx );
					result.add( newWord );
					wordStart = idx;
				}
				if( !isOk ) {
					final String newWord = s.substring( wordStart, idx );
					result.add( newWord );
					wordStart = -1;
				}
			}
			else {
				// A word may not start with a digit or a symbol.
				final boolean isOk = !this.toRemove( c, true );
				if( isOk )
					wordStart = idx;
			}
		}

		if( wordStart > -1 ) {
			final String newWord = s.substring( wordStart );
			result.add( newWord );
		}
		return result;
	}

	private boolean toRemove( final char c, final boolean left ) {
		// Letters in ASCII or from 'À' to 'ÿ' are kept; digits are kept except at a word's left
		// edge.
		if( left && c >= '0' && c <= '9' )
			return true;
		if( c < '0' )
			return true;
		if( c > '9' && c < 'A' || c > 'Z' && c < 'a' )
			return true;
		if( c > 'z' && c < 'À' || c > 'ÿ' )
			return true;
		return false;
	}

	private String trim( final String s ) {
		// The left loop stops one short of the end, so at least one character remains for the
		// right loop to check.
		int left = 0, right = s.length() - 1;
		while( left < right && this.toRemove( s.charAt( left ), true ) )
			left++;
		while( right >= left && this.toRemove( s.charAt( right ), false ) )
			right--;
		return s.substring( left, right + 1 );
	}
}
