package de.mn77.base.data.struct.table;

import de.mn77.base.data.struct.I_List;

public interface I_Table<T> {

	/**
	 * Suppresses the unchecked warning of the generic varargs parameter.
	 */
	@SuppressWarnings( "unchecked" )
	void addRow( T... row );

	I_List<T> getColumn( int index );

	/**
	 * @return the number of rows
	 */
	int size();

}
