/*
 * Tests the blocking dialog helpers of Lib_SwingDialog and the screenshot. Each answer is
 * scheduled before the blocking call: later starts a helper thread that polls for a focused window
 * holding a matching component, then runs the action on the event thread. press finds a button by
 * its look-and-feel label and clicks it. The dialog call returns on the test thread once the
 * action closes the dialog.
 */
package de.mn77.lib.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.mn77.lib.graphic.I_Image;
import de.mn77.lib.graphic.Lib_Graphic;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.junit.jupiter.api.Test;

/**
 * Drives the real dialogs from another thread, as a person would. Needs a display (Xvfb).
 */
class SwingDialogTest {

	/**
	 * The search is depth-first and includes c itself. It returns the first match, or null if none
	 * is found.
	 */
	static Component search( final Component c, final Predicate<Component> p ) {
		if( p.test( c ) )
			return c;
		if( c instanceof Container )
			for( final Component child : ((Container)c).getComponents() ) {
				final Component found = SwingDialogTest.search( child, p );
				if( found != null )
					return found;
			}
		return null;
	}

	static Component find( final Predicate<Component> p ) throws InterruptedException {
		// The loop polls up to 400 times every 25 ms, about 10 seconds. It looks only at showing,
		// focused windows, so it finds the dialog now on top.
		for( int i = 0; i < 400; i++ ) {
			for( final Window w : Window.getWindows() )
				if( w.isShowing() && w.isFocused() ) {
					final Component found = SwingDialogTest.search( w, p );
					if( found != null )
						return found;
				}
			Thread.sleep( 25 );
		}
		throw new AssertionError( "Nothing showing" );
	}

	/** Once a dialog shows, hands it to the action on the event thread. */
	static void later( final Predicate<Component> p, final Consumer<Component> action ) {
		new Thread( () -> {
			try {
				final Component c = SwingDialogTest.find( p );
				// Swing components must be touched on the event thread, so the action is queued
				// there.
				SwingUtilities.invokeLater( () -> action.accept( c ) );
			}
			catch( final InterruptedException e ) {}
		} ).start();
	}

	static void press( final String uiKey ) {
		// The label is read from UIManager, so it matches the current look and feel and locale.
		final String text = UIManager.getString( uiKey );
		SwingDialogTest.later( c -> c instanceof AbstractButton && text.equals( ((AbstractButton)c).getText() ), c -> ((AbstractButton)c).doClick() );
	}

	@Test
	void dialogs() {
		final List<String> seen = new CopyOnWriteArrayList<>();
		SwingDialogTest.later( c -> c instanceof JTextField, c -> {
			seen.add( ((Dialog)SwingUtilities.getWindowAncestor( c )).getTitle() );
			seen.add( "" + ((JOptionPane)SwingUtilities.getAncestorOfClass( JOptionPane.class, c )).getMessage() );
			seen.add( ((JTextField)c).getText() );
			((JTextField)c).setText( "typed" );
			// This schedules the OK click from inside the action. It runs in a further helper
			// thread after the text has been set.
			SwingDialogTest.press( "OptionPane.okButtonText" );
		} );
		assertEquals( "typed", Lib_SwingDialog.input( null, "Title", "Message", "preset" ) );
		assertEquals( List.of( "Title", "Message", "preset" ), seen );

		SwingDialogTest.press( "OptionPane.cancelButtonText" );
		// Cancel makes input return null.
		assertNull( Lib_SwingDialog.input( null, "Title", "Message", "preset" ) );

		SwingDialogTest.later( c -> c instanceof JOptionPane, c -> seen.add( "type " + ((JOptionPane)c).getMessageType() ) );
		SwingDialogTest.press( "OptionPane.okButtonText" );
		Lib_SwingDialog.okay( null, DIALOG_TYPE.WARNING, "Title", "Done" );
		// Two helpers wait for the same dialog: one records the message type and one clicks OK.
		// Type 2 is JOptionPane.WARNING_MESSAGE, and it is item 3 because three items were
		// recorded before.
		assertEquals( "type 2", seen.get( 3 ) );

		final List<Boolean> answers = new CopyOnWriteArrayList<>();
		SwingDialogTest.press( "OptionPane.yesButtonText" );
		Lib_SwingDialog.yesOrNo( null, DIALOG_TYPE.QUESTION, "Title", "Sure?", answers::add );
		SwingDialogTest.press( "OptionPane.noButtonText" );
		Lib_SwingDialog.yesOrNo( null, DIALOG_TYPE.QUESTION, "Title", "Sure?", answers::add );
		SwingDialogTest.later( c -> c instanceof JOptionPane, c -> {
			final Window w = SwingUtilities.getWindowAncestor( c );
			// This closes the dialog as the title-bar close button would. The callback then
			// receives false, as for No.
			w.dispatchEvent( new WindowEvent( w, WindowEvent.WINDOW_CLOSING ) );
		} );
		Lib_SwingDialog.yesOrNo( null, DIALOG_TYPE.QUESTION, "Title", "Sure?", answers::add );
		assertEquals( List.of( true, false, false ), answers );
	}

	@Test
	void fileChoosers() {
		final File dir = new File( System.getProperty( "java.io.tmpdir" ) );
		final List<Object> chosen = new CopyOnWriteArrayList<>();
		SwingDialogTest.later( c -> c instanceof JFileChooser, c -> {
			final JFileChooser chooser = (JFileChooser)c;
			chosen.add( chooser.getCurrentDirectory() );
			chosen.add( chooser.getFileFilter().getDescription() );
			chooser.setSelectedFile( new File( dir, "x.txt" ) );
			chooser.approveSelection();
		} );
		Lib_SwingDialog.open( null, dir.getPath(), new FileNameExtensionFilter( "Text", "txt" ), chosen::add );
		// The chooser opens in the given directory with the given filter, and the approved file
		// reaches the callback.
		assertEquals( List.of( dir, "Text", new File( dir, "x.txt" ) ), chosen );

		chosen.clear();
		SwingDialogTest.later( c -> c instanceof JFileChooser, c -> {
			chosen.add( ((JFileChooser)c).getCurrentDirectory() );
			((JFileChooser)c).cancelSelection();
		} );
		Lib_SwingDialog.save( null, null, null, chosen::add );
		// A null directory opens the user's home. After cancel only the directory is recorded, so
		// the callback is not called.
		assertEquals( List.of( new File( System.getProperty( "user.home" ) ) ), chosen );
	}

	@Test
	void screenshot() {
		final I_Image shot = Lib_Graphic.screenshot();
		// The screenshot covers the whole default screen.
		assertEquals( Toolkit.getDefaultToolkit().getScreenSize().width, shot.getWidth() );
		assertEquals( Toolkit.getDefaultToolkit().getScreenSize().height, shot.getHeight() );
	}

}
