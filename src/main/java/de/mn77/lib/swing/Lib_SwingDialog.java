/*
 * Static helpers that show modal Swing dialogs for text input, a message, a yes/no question and
 * choosing a file to open or save. The yes/no answer and the chosen file go to a Consumer rather
 * than being returned, while input returns its text directly.
 */
package de.mn77.lib.swing;

import de.mn77.base.sys.Sys;

import java.awt.Component;
import java.io.File;
import java.util.function.Consumer;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class Lib_SwingDialog{

	/**
	 * Returns the entered text, or null when the dialog is cancelled. The preset value fills the
	 * field first.
	 */
	public static String input( final Component parent, final String title, final String message, final String preset ) {
		return (String)JOptionPane.showInputDialog( parent, message, title, JOptionPane.QUESTION_MESSAGE, null, null, preset );
	}

	/**
	 * DEFAULT_OPTION shows a single OK button, and the result is ignored.
	 */
	public static void okay( final Component parent, final DIALOG_TYPE type, final String title, final String message ) {
		JOptionPane.showConfirmDialog( parent, message, title, JOptionPane.DEFAULT_OPTION, type.type );
	}

	public static void open( final Component parent, final String startDir, final FileFilter filter, final Consumer<File> action ) {
		Lib_SwingDialog.iFileDialog( parent, startDir, action, true, filter );
	}

	public static void save( final Component parent, final String startDir, final FileFilter filter, final Consumer<File> action ) {
		Lib_SwingDialog.iFileDialog( parent, startDir, action, false, filter );
	}

	/**
	 * Closing the window counts as no, since only YES_OPTION yields true. The action runs on every
	 * outcome.
	 */
	public static void yesOrNo( final Component parent, final DIALOG_TYPE type, final String title, final String message, final Consumer<Boolean> action ) {
		final int dialogResult = JOptionPane.showConfirmDialog( parent, message, title, JOptionPane.YES_NO_OPTION, type.type );
		action.accept( dialogResult == JOptionPane.YES_OPTION );
	}

	/**
	 * open_save chooses the open dialog when true and the save dialog when false. A null startDir
	 * falls back to the path from Sys.getPathHome.
	 */
	private static void iFileDialog( final Component parent, String startDir, final Consumer<File> action, final boolean open_save, final FileFilter filter ) {
		if( startDir == null ) startDir = Sys.getPathHome();

		final JFileChooser fileChooser = new JFileChooser();
		fileChooser.setCurrentDirectory( new File( startDir ) );
		fileChooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
		fileChooser.setFileFilter( filter );

		// Zeige den Öffnen- bzw. Speichern-Dialog
		final int result = open_save ?
			fileChooser.showOpenDialog( parent ) :
			fileChooser.showSaveDialog( parent );

		// Verarbeitet das Ergebnis und ruft eine Aktion auf
		if( result == JFileChooser.APPROVE_OPTION ) {
			// The action runs only after approval; cancelling or an error leaves it uncalled.
			final File selectedFile = fileChooser.getSelectedFile();
			action.accept( selectedFile );
		}
	}
}
