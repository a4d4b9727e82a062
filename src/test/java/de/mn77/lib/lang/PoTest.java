/*
 * Tests PotCreator, which writes a gettext template, and PoItem and PoData, which hold and look up
 * translations. potFile builds a template with a header, an escaped entry and a duplicate, then
 * checks the written text and the overwrite rule. translations builds items from .po-style escaped
 * text and checks lookups and updates.
 */
package de.mn77.lib.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.mn77.base.error.Err_FileSys;

import java.io.File;
import java.nio.file.Files;
import java.time.Year;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PoTest {

	@TempDir
	File dir;


	@Test
	void potFile() throws Exception {
		final PotCreator pot = new PotCreator();
		pot.setTitle( "Test" );
		pot.setAuthor( "Ann", "ann@example.org" );
		// The text holds a quote, a backslash and a newline, which must be written as \", \\ and
		// \n.
		pot.add( "Say \"hi\" \\ now\nplease" );
		pot.add( "Plain" );
		pot.add( "Plain" );
		final File file = new File( this.dir, "test.pot" );
		pot.create( file, false );
		final String text = Files.readString( file.toPath() );
		assertTrue( text.startsWith( "# Test\n# Copyright (C) " + Year.now().getValue() + "  Ann<ann@example.org>\n" ), text );
		assertTrue( text.contains( "\nmsgid \"Say \\\"hi\\\" \\\\ now\\nplease\"\nmsgstr \"\"\n" ), text );
		// The header entry has an empty msgid, is marked fuzzy and declares UTF-8.
		assertTrue( text.contains( "\n#, fuzzy\nmsgid \"\"\nmsgstr \"\"\n\"Content-Type: text/plain; charset=UTF-8\\n\"\n\n" ), text );
		// "Plain" was added twice, yet only three msgids appear: the header, the escaped text and
		// one "Plain". Duplicates are therefore kept once.
		assertEquals( 3, text.split( "msgid " ).length - 1 );

		Files.writeString( file.toPath(), "old" );
		// Without the overwrite flag an existing file raises Err_FileSys and is left untouched.
		// With true it is replaced.
		assertThrows( Err_FileSys.class, () -> pot.create( file, false ) );
		assertEquals( "old", Files.readString( file.toPath() ) );
		pot.create( file, true );
		assertTrue( Files.readString( file.toPath() ).contains( "msgid \"Plain\"" ) );
	}

	@Test
	void translations() {
		final PoItem a = new PoItem();
		// idAppend and strAppend take text escaped as in a .po file. The pieces are joined, and
		// getId returns them unescaped.
		a.idAppend( "Say \\\"" );
		a.idAppend( "hi\\\"" );
		a.strAppend( "Sag \\\"hallo\\\"" );
		a.addComment( "greeting" );
		final PoItem b = new PoItem();
		b.idAppend( "Bye" );
		final PoItem c = new PoItem();
		c.idAppend( "Bye" );
		c.strAppend( "" );
		final PoData data = new PoData();
		data.add( a );
		data.add( b );
		data.add( c );

		assertEquals( "Say \"hi\"", a.getId() );
		assertEquals( "greeting", a.getComments().get( 0 ) );
		assertEquals( "Sag \"hallo\"", data.translate( "Say \"hi\"" ) );
		// A known id with no translation gives null, while an unknown id gives the id itself.
		assertNull( data.translate( "Bye" ) );
		assertEquals( "Unknown", data.translate( "Unknown" ) );
		// Both untranslated "Bye" entries are listed, so duplicates are kept here.
		assertEquals( "[Bye, Bye]", data.getWithoutTranslation().toString() );

		data.setTranslation( "Bye", "Tschüss", false );
		assertFalse( b.isFuzzy() );
		assertEquals( "Tschüss", b.getStr() );
		// Only b, the first matching item, gets the translation. c keeps "" and stays non-fuzzy
		// even when the second call marks b fuzzy.
		assertEquals( "", c.getStr() );
		data.setTranslation( "Bye", "Ciao", true );
		assertTrue( b.isFuzzy() );
		assertFalse( c.isFuzzy() );
	}

}
