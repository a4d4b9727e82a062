/*
 * Pairs each dialog kind with its JOptionPane message type, which Lib_SwingDialog reads through
 * type to set the dialog's icon.
 */
package de.mn77.lib.swing;

import javax.swing.JOptionPane;

public enum DIALOG_TYPE{
	ERROR( JOptionPane.ERROR_MESSAGE ),
	QUESTION( JOptionPane.QUESTION_MESSAGE ),
	INFO( JOptionPane.INFORMATION_MESSAGE ),
	WARNING( JOptionPane.WARNING_MESSAGE ),
	PLAIN( JOptionPane.PLAIN_MESSAGE );
	public final int type;

	private DIALOG_TYPE( final int type ) {
		this.type = type;
	}
}
