/*
 * Checks the wiki markup converter by parsing source text and comparing the HTML, mostly as
 * substrings of one larger page so each feature is checked on its own. Covers headings, inline
 * styles, nested lists, aligned table cells, code, boxes, links, images, smileys, raw and comment
 * spans, and headline extraction. Further cases cover link resolution against a headline map, a
 * parser refusing a second parse and word extraction from a page.
 */
package de.mn77.lib.wiki77;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.mn77.base.error.Err_Runtime;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

class Wiki77Test {

	@Test
	void headingIsJoined() {
		// A heading without closing equals signs still parses, and the output ends with a newline.
		assertEquals( "<h1>Title</h1>\n", Wiki77.parse( "= Title" ) );
	}

	@Test
	void pageToHtml() {
		// Each string is one source line; the empty strings end the paragraph or list before them.
		final String page = String.join( "\n", "= Main =", "== Sub ==", "=== Third", "Some **bold** and //italic//,", "__u__ --s--.", "",
			"* one", "** one.a", "", "# first", "## first.a", "", "|=Head|=H2|", "| right|left |", "| center |x|", "  code <b>", "!!Box|Body", "----",
			"[[home]] [[http://x.org|ext]] https://n.org/p {{i.png|T}} :-) {{{**raw**}}} a /* hidden */ b\\\\c" );
		final String html = Wiki77.parse( page );
		// Table cells take their alignment from spaces around the text: a leading space only gives
		// right, a trailing one gives left, both give center. The comment span is removed and
		// leaves "a  b", and the two backslashes become a line break. The failure message prints
		// the whole HTML.
		for( final String part : new String[] { "<h1>Main</h1>\n<h2>Sub</h2>\n<h3>Third</h3>\n",
			"<p>\nSome <strong>bold</strong> and <em>italic</em>,\n<u>u</u> <stroke>s</stroke>.\n</p>\n",
			"<ul>\n<li>one</li>\n<ul>\n<li>one.a</li>\n</ul>\n</ul>\n", "<ol>\n<li>first</li>\n<ol>\n<li>first.a</li>\n</ol>\n</ol>\n",
			"<tr>\n<th>Head</th>\n<th>H2</th>\n</tr>\n", "<td style=\"text-align:right\">right</td>\n<td style=\"text-align:left\">left</td>",
			"<td style=\"text-align:center\">center</td>", "</table>\n<pre><code>code &lt;b&gt;</code></pre>\n",
			"<p class='mwiki-box'>\n<span class='headline'>Box</span><br>\nBody\n</p>\n<hr>\n",
			"<a href='?page=home' target='_self' onClick=\"loadArticle(this,'home'); return false;\">home</a>",
			"<a href='http://x.org' target='_blank'>ext</a> <a href='https://n.org/p' target='_blank'>https://n.org/p</a>",
			"<img src=\"i.png\" title=\"T\" /> \ud83d\ude42 **raw** a  b<br />\nc\n</p>\n" } )
			assertTrue( html.contains( part ), part + "\n---\n" + html );
	}

	@Test
	void headlines() {
		// With several headings the level-one heading wins even when it comes after a level-two
		// one; with no heading the result is null.
		assertEquals( "Main", Lib_Wiki77.parseHeadline( "text\n== Sub ==\n= Main =" ) );
		assertEquals( "Sub", Lib_Wiki77.parseHeadline( "== Sub ==" ) );
		assertEquals( null, Lib_Wiki77.parseHeadline( "text" ) );
		// An empty title after equals signs gives "", not null.
		assertEquals( "", Lib_Wiki77.parseHeadline( "= " ) );
		assertEquals( "", Lib_Wiki77.parseHeadline( "=" ) );
		assertEquals( "<h2></h2>\n", Wiki77.parse( "==" ) );
		final HashMap<String, String> headlines = new HashMap<>();
		headlines.put( "home", "Home" );
		// With a headline map, a link shows the page's headline in quotes, and a target missing
		// from the map throws Err_Runtime.
		assertTrue( new Wiki77_Parser( headlines ).parse( "[[home]]" ).contains( ">\"Home\"</a>" ) );
		assertThrows( Err_Runtime.class, () -> new Wiki77_Parser( headlines ).parse( "[[nope]]" ), "Dead Wiki-Link: nope" );
	}

	@Test
	void markupOpenAtLineEnd() {
		// Link or image markup left open at line end still yields an empty link or image rather
		// than an error.
		assertTrue( Wiki77.parse( "text [[" ).startsWith( "<p>\ntext <a href='?page='" ) );
		assertTrue( Wiki77.parse( "text {{" ).startsWith( "<p>\ntext <img src=\"\" />" ) );
	}

	@Test
	void secondParseRejected() {
		final Wiki77_Parser parser = new Wiki77_Parser();
		parser.parse( "x" );
		// A parser instance serves one parse; the second call throws.
		assertThrows( Err_Runtime.class, () -> parser.parse( "y" ) );
	}

	@Test
	void words() {
		final String[] words = new Wiki77_Words().parse( "MyPage", "Hello WikiPage 42 x my-page" );
		Arrays.sort( words );
		// The page name is kept as given, while text words are lowercased. Camel-case words also
		// add their parts and hyphenated words add theirs, "42" and the one-letter "x" are
		// dropped, and "page" appears only once.
		assertArrayEquals( new String[] { "MyPage", "hello", "my", "my-page", "page", "wiki", "wikipage" }, words );
	}

}
