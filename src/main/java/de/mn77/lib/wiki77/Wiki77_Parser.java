/*
 * Converts wiki markup into an HTML string in one pass over its lines, writing everything into one
 * shared StringBuilder. parse classifies each line by its leading characters as a list item, rule,
 * heading, code line, table row, box, blank line or paragraph text. Inline content goes through
 * parseText and parseTextLine, which handle styles, links, images, no-wiki and ignore sections and
 * smileys. The fields track which structures and styles are open, and closeAll closes whatever the
 * current line does not continue. An instance converts only one text, because parse refuses to run
 * once output is non-empty.
 */
package de.mn77.lib.wiki77;

import de.mn77.base.data.convert.ConvertString;
import de.mn77.base.data.group.Group3;
import de.mn77.base.data.struct.I_Iterable;
import de.mn77.base.error.Err;
import de.mn77.base.error.Err_Runtime;

import java.util.HashMap;
import java.util.List;

/**
 * This class converts the Wiki Code into a HTML-string.
 * The wiki code looks similar to the wiki syntax used on e.g. wikipedia.org.
 */
public class Wiki77_Parser {

	/**
	 * Tells closeAll which structure the caller is continuing, so that one stays open while the
	 * others are closed.
	 */
	private enum CALLER {
		OTHER, LIST, TABLE, CODE, PARAGRAPH
	}


	/**
	 * Collects the whole HTML result; parse returns it, and a non-empty buffer marks the instance
	 * as used.
	 */
	StringBuilder        output     = new StringBuilder();
	// List-Level: 0 = no list, 1 = first level, 2 = second level, ...
	private int          ul         = 0;
	private int          ol         = 0;
	/**
	 * True while a table, a pre/code block or a paragraph is open, so the next line either
	 * continues it or closes it.
	 */
	private boolean      table      = false;
	private boolean      code       = false;
	private boolean      paragraph  = false;
	/**
	 * Open inline styles; each toggles on its two-character marker, and closeText ends any still
	 * open.
	 */
	boolean              bold       = false;
	boolean              italic     = false;
	boolean              underline  = false;
	boolean              stroke     = false;
	private boolean      nowiki     = false;
	private boolean      ignore     = false;
	/**
	 * Maps internal link names to headline texts; when null, internal links are neither checked
	 * nor relabeled.
	 */
	private final HashMap<String, String> headlines;


	// Konstruktor

	public Wiki77_Parser() {
		// Without a headline map, dead internal links are not detected.
		this( null );
	}

	public Wiki77_Parser( final HashMap<String, String> headlines ) {
		this.headlines = headlines;
	}


	// Public methods

	public String parse( final String raw ) {
		// The fields keep state from the previous run, so a second call on the same instance is
		// rejected.
		if( this.output.length() > 0 )
			Err.invalid( "Currently only one wiki can converted." );
		final List<String> lines = Lib_Wiki77.parseLines( raw );
		for( final String line : lines ) {
			if( this.ignore ) {
				this.parseText( line );
				continue;
			}

			// As used below: the leading marker character, how often it repeats, and the remaining
			// text.
			final Group3<Character, Integer, String> leading = Lib_Wiki77.parseLeading( line );
			if( leading != null )
				switch( leading.o1 ) {
					case '#':
						// From outside a list only levels up to 1 open one, so '##' with no open
						// ordered list becomes paragraph text; inside a list any depth is
						// accepted.
						if( this.ol > 0 || leading.o2 <= this.ol + 1 ) {
							this.ol = this.listOpen( true, this.ol, leading.o2 );
							this.output.append( "<li>" );
							this.parseText( leading.o3 );
							this.output.append( "</li>\n" );
						}
						else
							this.parseParagraph( line );
						continue;

					case '*':
						if( this.ul > 0 || leading.o2 <= this.ul + 1 ) {
							this.ul = this.listOpen( false, this.ul, leading.o2 );
							this.output.append( "<li>" );
							this.parseText( leading.o3 );
							this.output.append( "</li>\n" );
						}
						else
							this.parseParagraph( line );
						continue;

					// Three or more dashes make a horizontal rule; fewer fall through and the line
					// is handled as ordinary text, where '--' toggles strike-through.
					case '-':
						if( leading.o2 >= 3 ) {
							this.closeAll();
							this.output.append( "<hr>\n" );
							continue;
						}
						break;

					// The heading level is the count of leading '=', so '== Title ==' becomes an
					// h2.
					case '=':
						this.closeAll();
						this.output.append( "<h"
							+ leading.o2 + ">"
							+ Lib_Wiki77.removeTrailing( Lib_Wiki77.specialChars( line ), leading.o2 + 1, '=' )
							+ "</h"
							+ leading.o2 + ">\n" );
						continue;
				}
			// Any line that is not a list item ends all open lists, including '-' lines that fell
			// through the switch.
			this.closeAllLists();

			// Code block: lines indented by two spaces
			if( line.startsWith( "  " ) ) {
				this.closeAll( CALLER.CODE );
				if( !this.code ) {
					// A bare two-space line does not start a code block, but inside one it adds an
					// empty line.
					if( line.equals( "  " ) )
						continue;
					this.output.append( "<pre><code>" );
					this.code = true;
				}
				String text = line.substring( 2 );
				text = Lib_Wiki77.specialChars( text );
				this.output.append( text + "\n" );
				continue;
			}
			// On the first line after a code block, trailing newlines are dropped so no blank line
			// remains before the closing tags.
			if( this.code ) {
				this.code = false;
				while( this.output.charAt( this.output.length() - 1 ) == '\n' )
					this.output.setLength( this.output.length() - 1 );
				this.output.append( "</code></pre>\n" );
			}

			if( line.startsWith( "|" ) ) {
				// Consecutive lines starting with '|' share one table; each line becomes a row.
				this.closeAll( CALLER.TABLE );
				if( !this.table ) {
					this.table = true;
					this.output.append( "<table border=0 cellspacing=0 cellpadding=0>\n" );
				}
				this.parseTable( line );
				continue;
			}
			if( this.table ) {
				this.table = false;
				this.output.append( "</table>\n" );
			}

			// '!!' starts a box; a blank line closes every open structure, which is how paragraphs
			// are separated.
			if( line.startsWith( "!!" ) ) {
				this.closeAll();
				this.box( this.output, line );
			}
			else if( line.trim().length() == 0 )
				this.closeAll();
			else
				this.parseParagraph( line );
		}
		// Closes anything still open at the end of input so the HTML is balanced.
		this.closeAll();
		return this.output.toString();
	}


	// Paragraph

	private void parseParagraph( final String line ) {
		// Consecutive text lines join one paragraph, separated only by a newline, which HTML
		// renders as a space.
		if( this.paragraph )
			this.output.append( '\n' );
		else {
			this.output.append( "<p>\n" );
			this.paragraph = true;
		}
		this.parseText( line );
	}


	// Box

	private void box( final StringBuilder output, String line ) {
		// '!!Title|Text' yields a headline span above the text; with any other number of '|' parts
		// only the first part is output.
		line = line.substring( 2 ).trim();
		final String[] parts = ConvertString.toStringArray( "|", line );
		output.append( "<p class='mwiki-box'>\n" );
		if( parts.length == 2 ) {
			output.append( "<span class='headline'>" );
			this.parseText( parts[0].trim() );
			output.append( "</span><br>\n" );
			this.parseText( parts[1].trim() );
		}
		else
			this.parseText( parts[0].trim() );
		output.append( "\n" );
		output.append( "</p>\n" );
	}


	// Close-Structures

	private void closeAll() {
		this.closeAll( CALLER.OTHER );
	}

	/**
	 * Inline styles and no-wiki mode are always ended; each block structure is closed unless it
	 * matches the caller. Unlike parse, the code close here does not strip trailing newlines.
	 */
	private void closeAll( final CALLER caller ) {
		this.closeText();
		if( caller != CALLER.LIST )
			this.closeAllLists();
		if( caller != CALLER.PARAGRAPH && this.paragraph ) {
			this.output.append( "\n</p>\n" );
			this.paragraph = false;
		}
		if( caller != CALLER.CODE && this.code ) {
			this.output.append( "</code></pre>\n" );
			this.code = false;
		}
		if( caller != CALLER.TABLE && this.table ) {
			this.output.append( "</table>\n" );
			this.table = false;
		}
		this.nowiki = false;
	}

	private void closeAllLists() {
		while( this.ul > 0 ) {
			this.output.append( "</ul>\n" );
			this.ul--;
		}
		while( this.ol > 0 ) {
			this.output.append( "</ol>\n" );
			this.ol--;
		}
	}

	/**
	 * Closing tags come in this fixed order, whatever order the styles were opened in.
	 */
	private void closeText() {
		if( this.bold ) {
			this.output.append( "</strong>" );
			this.bold = false;
		}
		if( this.italic ) {
			this.output.append( "</em>" );
			this.italic = false;
		}
		if( this.underline ) {
			this.output.append( "</u>" );
			this.underline = false;
		}
		if( this.stroke ) {
			this.output.append( "</stroke>" );
			this.stroke = false;
		}
	}


	// Private methods

	private String escapeAttribute( final String s ) {
		// Escapes the five characters that could end or alter a quoted attribute, so the result
		// fits both the single-quoted href and the double-quoted src and title.
		final StringBuilder sb = new StringBuilder( s.length() );
		for( final char c : s.toCharArray() )
			switch( c ) {
				case '&':
					sb.append( "&amp;" );
					break;
				case '<':
					sb.append( "&lt;" );
					break;
				case '>':
					sb.append( "&gt;" );
					break;
				case '"':
					sb.append( "&quot;" );
					break;
				case '\'':
					sb.append( "&#39;" );
					break;
				default:
					sb.append( c );
			}
		return sb.toString();
	}

	/**
	 * Characters up to and including space are removed and the rest is lower-cased before the
	 * prefix test, so ' Java Script:x' is treated like 'javascript:x'.
	 */
	private boolean isScriptUrl( final String url ) {
		final StringBuilder sb = new StringBuilder( url.length() );
		for( final char c : url.toCharArray() )
			if( c > ' ' )
				sb.append( Character.toLowerCase( c ) );
		final String s = sb.toString();
		return s.startsWith( "javascript:" ) || s.startsWith( "vbscript:" );
	}

	/**
	 * Accepts only characters that lower-case to a-z, digits, '_' and '-'; an empty name passes
	 * because the loop never runs.
	 */
	private boolean isInternalLink( final String link ) {
		for( char c : link.toLowerCase().toCharArray() )
			if( ( c < 'a' || c > 'z' ) && ( c < '0' || c > '9' ) && c != '_' && c != '-' )
				return false;
		return true;
	}

	/**
	 * Moves a list of the given kind from depth actual to depth min and returns the new depth.
	 * From 3 to 1 it writes two closing tags; from 1 to 3 it first closes paragraphs, code, tables
	 * and styles (but not lists), then writes two opening tags.
	 */
	private int listOpen( final boolean ol, int actual, final int min ) {
		while( actual > min ) {
			this.output.append( ol ? "</ol>\n" : "</ul>\n" );
			actual--;
		}
		if( actual < min ) {
			this.closeAll( CALLER.LIST );
			while( actual < min ) {
				this.output.append( ol ? "<ol>\n" : "<ul>\n" );
				actual++;
			}
			return actual;
		}
		return actual;
	}


	// Parse methods

	private int parseImage( final String line, final int idx ) {
		int end = line.indexOf( "}}", idx );
		// With no closing "}}", everything up to the last character is taken (nothing when "{{"
		// ends the line), and the returned index ends the line.
		if( end == -1 )
			end = Math.max( idx + 2, line.length() - 1 );

		final String s = line.substring( idx + 2, end );
		final List<String> parts = ConvertString.toList( "|", s );
		// A script URL produces no image, but the markup is still consumed.
		if( parts.size() >= 1 && this.isScriptUrl( parts.get( 0 ) ) )
			return end + 1;
		// One part gives src only; a second part becomes the title, and any further parts are
		// ignored.
		if( parts.size() == 1 )
			this.output.append( "<img src=\"" + this.escapeAttribute( parts.get( 0 ) ) + "\" />" );
		if( parts.size() >= 2 )
			this.output.append( "<img src=\"" + this.escapeAttribute( parts.get( 0 ) ) + "\" title=\"" + this.escapeAttribute( parts.get( 1 ) ) + "\" />" );
		// When '}}' was found, end + 1 indexes its second brace, and the caller's loop increment
		// steps past it.
		return end + 1;
	}

	/**
	 * Parse simple link in Double-Square-Brackets.
	 *
	 * [[link]]
	 * [[link|text]]
	 *
	 * Normal Links open in new window.
	 * Wiki-Links open in current window and are labeld as page.
	 * WIKI being DEFAULT when there is only letters, numbers, underscore and midline. Here, and "-".
	 */
	private int parseLink( final String line, final int idx ) {
		int end = line.indexOf( "]]", idx );
		// Same fallback as parseImage when ']]' is missing.
		if( end == -1 )
			end = Math.max( idx + 2, line.length() - 1 );

		final String s = line.substring( idx + 2, end );
		final List<String> parts = ConvertString.toList( "|", s );
		final int tabs = parts.size();
		// '[[a|b|c]]' has three parts and aborts the whole conversion with an exception.
		if( tabs < 1 || tabs > 2 )
			throw new Err_Runtime( "Invalid Link-Definition: " + line );

		String link = parts.get( 0 );
		// With one part the link doubles as its text.
		String text = parts.get( parts.size() - 1 );

		String target = "_blank";
		String script = "";

		if( this.isInternalLink( link ) ) {
			target = "_self";

			// The link name goes in unescaped; isInternalLink has restricted it to the characters
			// it accepts.
			script = " onClick=\"loadArticle(this,'" + link + "'); return false;\"";

			if( this.headlines != null )
				if( link.equals( text ) ) { // Use headline-text instead of link
					if( !this.headlines.keySet().contains( link ) )
						throw new Err_Runtime( "Dead Wiki-Link: " + link );
					text = this.headlines.getOrDefault( link, link );
					text = '"' + text + '"';
				}

			link = "?page=" + link;
		}
		else if( this.isScriptUrl( link ) ) {
			// A script link outputs just its escaped text, without an anchor.
			this.output.append( Lib_Wiki77.specialChars( text ) );
			return end + 1;
		}
		this.output.append( "<a href='" + this.escapeAttribute( link ) + "' target='" + target + "'" + script + ">" + Lib_Wiki77.specialChars( text ) + "</a>" );
		return end + 1;
	}

	/**
	 * Parse a "naked" link
	 *
	 * http://...
	 * https://...
	 * ftp://...
	 * file://...
	 */
	private int parseLinkDirect( final String text, final int idx ) {
		int end = text.length();
		final int endSpace = text.indexOf( ' ', idx );
		final int endTab = text.indexOf( '\t', idx );
		if( endSpace > -1 && endSpace < end )
			end = endSpace;
		if( endTab > -1 && endTab < end )
			end = endTab;
		final String link = text.substring( idx, end );
		this.output.append( "<a href='" + this.escapeAttribute( link ) + "' target='_blank'>" + Lib_Wiki77.specialChars( link ) + "</a>" );
		// Index of the last consumed char; the caller's loop moves on to the next one
		return end - 1;
	}

	private void parseTable( final String line ) {
		// '| a | b |' becomes ' a | b ' before splitting into cells.
		String input = line.trim().substring( 1 ); // Trim and remove first char
		if( input.endsWith( "|" ) )
			input = input.substring( 0, input.length() - 1 );

		final Iterable<String> row = Lib_Wiki77.splitTable( input );
		this.output.append( "<tr>\n" );
		for( String cell : row ) {
			if( cell.trim().length() == 0 ) {
				this.output.append( "<td>&nbsp;</td>\n" );
				continue;
			}

			// Header-Check
			boolean header = false;
			// A leading '=' makes the cell a header cell.
			if( cell.charAt( 0 ) == '=' ) {
				header = true;
				cell = cell.substring( 1 );
			}

			// Text-Alignment-Check
			String align = null;
			// A single leading space and a trailing space set the alignment: ' a ' is centered, '
			// a' right-aligned, 'a ' left-aligned; two leading spaces count as no left indent.
			final boolean intendLeft = cell.startsWith( " " ) && !cell.startsWith( "  " );
			final boolean intendRight = cell.endsWith( " " );
			if( intendLeft && intendRight )
				align = "text-align:center";
			else if( intendLeft )
				align = "text-align:right";
			else if( intendRight )
				align = "text-align:left";

			// Cell
			this.output.append( header ? "<th" : "<td" );
			if( align != null )
				this.output.append( " style=\"" + align + "\"" );
			this.output.append( ">" );

			// One space is removed on each marked side before the content is parsed.
			if( intendLeft )
				cell = cell.substring( 1 );
			if( intendRight )
				cell = cell.substring( 0, cell.length() - 1 );
			this.parseText( cell );
			// An empty cell after trimming gets &nbsp; so the table cell keeps its height.
			if( cell.trim().length() == 0 )
				this.output.append( "&nbsp;" );

			this.output.append( header ? "</th>\n" : "</td>\n" );
		}
		this.output.append( "</tr>\n" );
	}


	// Parse-Text

	/**
	 * @param text May contain line breaks
	 * @return Returns TRUE, if any text been produces
	 */
	private boolean parseText( final String text ) {
		boolean result = false; // Indicates, if produced any output text.
		final I_Iterable<String> lines = Lib_Wiki77.splitLines( text );

		for( int i = 0; i < lines.size(); i++ ) {
			String part = lines.get( i );
			// Each line after the first starts with a line break, except while a code block is
			// open or when the line itself starts one, since code lines end with a newline
			// already.
			if( i >= 1 ) {
				result = true;
				if( !this.code && !part.startsWith( "  " ) )
					this.output.append( "<br />\n" );
			}

			final boolean sub = this.parseTextLine( part );
			if( !result )
				result = sub;
		}

		// A code block never outlives the text passed in: it is closed here with trailing newlines
		// trimmed, and no-wiki mode is reset too.
		if( this.code ) {
			this.code = false;
			while( this.output.charAt( this.output.length() - 1 ) == '\n' )
				this.output.setLength( this.output.length() - 1 );
			this.output.append( "</code></pre>\n" );
		}

		if( this.nowiki )
			this.nowiki = false;

		return result;
	}


	// Parse-Text-Line

	/**
	 * @param line Must be a single line.
	 * @return true, if anything has been produced
	 */
	private boolean parseTextLine( final String line ) {
		boolean result = false; // Indicates, if produced any output text.

		if( !this.ignore ) { // ignore / NOT ignore
			// Two leading spaces make the whole line a code line: it is escaped, gets no inline
			// parsing, and counts as output.
			if( line.startsWith( "  " ) ) {
				if( !this.code ) {
					this.output.append( "<pre><code>" );
					this.code = true;
				}
				String text = line.substring( 2 );
				text = Lib_Wiki77.specialChars( text );
				text = Lib_Wiki77.convertIgnore( text );
				this.output.append( text + "\n" );
				return true;
			}
			else if( this.code ) {
				this.code = false;
				while( this.output.charAt( this.output.length() - 1 ) == '\n' )
					this.output.setLength( this.output.length() - 1 );
				this.output.append( "</code></pre>\n" );
			}
		}

		for( int i = 0; i < line.length(); i++ ) {
			// Markers are checked in priority order: no-wiki bounds first, then ignore bounds,
			// then inline markup. So '**' inside {{{ }}} stays literal, and '{{{' is never taken
			// for an image.
			if( this.nowiki && line.startsWith( "}}}", i ) ) {
				this.nowiki = false;
				i += 2;
				continue;
			}
			if( line.startsWith( "{{{", i ) ) {
				this.nowiki = true;
				i += 2;
				continue;
			}

			// Ignore-Section
			if( this.ignore && line.startsWith( "*/", i ) ) {
				this.ignore = false;
				i += 1;
				continue;
			}
			if( !this.nowiki && !this.code && line.startsWith( "/*", i ) ) {
				this.ignore = true;
				i += 1;
				continue;
			}

			if( !this.nowiki && !this.ignore ) {

				// "**"-Bold
				if( line.startsWith( "**", i ) ) {
					this.output.append( this.bold ? "</strong>" : "<strong>" );
					this.bold = !this.bold;
					i += 1;
					continue;
				}

				// "//"-Italic
				if( line.startsWith( "//", i ) ) {
					this.output.append( this.italic ? "</em>" : "<em>" );
					this.italic = !this.italic;
					i += 1;
					continue;
				}

				// "__"-Underline
				if( line.startsWith( "__", i ) ) {
					this.output.append( this.underline ? "</u>" : "<u>" );
					this.underline = !this.underline;
					i += 1;
					continue;
				}

				// "--"-Stroke
				if( line.startsWith( "--", i ) ) {
					this.output.append( this.stroke ? "</stroke>" : "<stroke>" );
					this.stroke = !this.stroke;
					i += 1;
					continue;
				}

				// "http://"-Direct-Link
				if( line.startsWith( "http://", i ) || line.startsWith( "https://", i ) || line.startsWith( "ftp://", i ) || line.startsWith( "file://", i ) ) {
					// parseLinkDirect, parseLink and parseImage each return the index of the last
					// consumed character.
					i = this.parseLinkDirect( line, i );
					continue;
				}

				// "[["-Link
				if( line.startsWith( "[[", i ) ) {
					i = this.parseLink( line, i );
					continue;
				}

				// {{-Image
				if( line.startsWith( "{{", i ) ) {
					i = this.parseImage( line, i );
					continue;
				}

				// Smileys
				if( line.startsWith( ":-)", i ) ) {
					this.output.append( "\ud83d\ude42" );
					i += 2;
					continue;
				}
				if( line.startsWith( ";-)", i ) ) {
					this.output.append( "\ud83d\ude09" );
					i += 2;
					continue;
				}
				if( line.startsWith( ":-(", i ) ) {
					this.output.append( "\ud83d\ude41" );
					i += 2;
					continue;
				}
				if( line.startsWith( ":-/", i ) ) {
					this.output.append( "\ud83e\udd14" );
					i += 2;
					continue;
				}
				if( line.startsWith( ":-|", i ) ) {
					this.output.append( "\ud83d\ude10" );
					i += 2;
					continue;
				}
				if( line.startsWith( ":-D", i ) ) {
					this.output.append( "\ud83d\ude02" );
					i += 2;
					continue;
				}
				if( line.startsWith( "O:-)", i ) ) {
					this.output.append( "\ud83d\ude07" );
					i += 3;
					continue;
				}
			}

			if( !this.ignore ) {
				// Any other character is escaped on its own; inside an ignore section it is
				// dropped, and result becomes true only when something was written.
				final String text = Lib_Wiki77.specialChars( line.charAt( i ) ); // Korrekte HTML-Charakter
				if( text.length() > 0 )
					result = true;
				this.output.append( text );
			}
		}
		return result;
	}
}
