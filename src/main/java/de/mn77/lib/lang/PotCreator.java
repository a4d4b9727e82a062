package de.mn77.lib.lang;

import de.mn77.base.data.convert.ConvertSequence;
import de.mn77.base.data.datetime.MDate;
import de.mn77.base.data.form.FormString;
import de.mn77.base.error.Err;
import de.mn77.base.error.Err_FileSys;
import de.mn77.base.sys.file.U_TextFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class PotCreator {

	private final HashSet<String> messages;
	private String                author = null;
	private String                email  = null;
	private String                title  = null;



	public PotCreator() {
		this.messages = new HashSet<>();
	}


	public void add( String str ) {
		str = FormString.escapeSpecialChars( str, false, true );
		this.messages.add( str );
	}

	public void create( final File file, final boolean overwrite ) throws Err_FileSys {
		Err.ifNull( file );
		// Refuses to replace an existing file unless overwrite is true; the whole content is then
		// built and written in one call.
		if( !overwrite && file.exists() )
			throw new Err_FileSys( "File already exists: " + file.getAbsolutePath() );
		final String cont = ConvertSequence.linesToString( this.iProcess(), false, false );
		U_TextFile.set( file, cont );
	}

	public void setAuthor( final String name, final String email ) {
		this.author = name;
		this.email = email;
	}

	public void setTitle( final String title ) { this.title = title; }


	private Iterable<String> iProcess() {
		final int year = new MDate().getYear();
		final ArrayList<String> lines = new ArrayList<>();

		lines.add( "# " + (this.title != null ? this.title : "SOME DESCRIPTIVE TITLE.") );
		// The year is taken at write time, and the email only appears when an author was set.
		lines.add( "# Copyright (C) " + year + "  " + (this.author != null ? (this.author + "<" + this.email + ">") : "THE PACKAGE'S COPYRIGHT HOLDER") );
		lines.add( "#" );
		lines.add( "# Generated with PotCreator.class by Alex Sample <alex@sample.example>" );
		lines.add( "#" );
		lines.add( "#, fuzzy" );
		lines.add( "msgid \"\"" );
		lines.add( "msgstr \"\"" );
		lines.add( "\"Content-Type: text/plain; charset=UTF-8\\n\"" );

		for( final String m : this.messages ) {
			lines.add( "" );
			lines.add( "msgid \"" + m + "\"" );
			lines.add( "msgstr \"\"" );
		}
		// The file ends with two empty lines after the last entry.
		lines.add( "" );
		lines.add( "" );
		return lines;
	}

}
