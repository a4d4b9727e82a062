package de.mn77.lib.swing;

/**
 * Each constant holds the JOptionPane message type number passed on to the dialog.
 */
public enum DIALOG_TYPE{
	ERROR( 0 ),
	QUESTION( 3 ),
	INFO( 1 ),
	WARNING( 2 ),
	PLAIN( -1 );
	public final int type;

	private DIALOG_TYPE( final int type ) {
		this.type = type;
	}
}
