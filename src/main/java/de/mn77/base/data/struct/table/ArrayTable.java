/*
 * Stores rows as Object arrays of a width fixed at construction; addRow checks the width and
 * stores a copy, and getColumn collects one index from every row into a new SimpleList.
 */
package de.mn77.base.data.struct.table;

import de.mn77.base.data.struct.I_List;
import de.mn77.base.data.struct.SimpleList;
import de.mn77.base.error.Err;

import java.util.ArrayList;

/**
 * A table with a fixed number of columns, stored row by row.
 */
public class ArrayTable implements I_Table<Object> {

	private final int                columns;
	private final ArrayList<Object[]> rows = new ArrayList<>();


	public ArrayTable( final int columns ) {
		this.columns = columns;
	}


	public void addRow( final Object... row ) {
		// A row of another length raises Err_Runtime, e.g. "expected: 3" and "actual: 2" for a
		// three-column table.
		Err.ifNot( this.columns, row.length );
		// The clone keeps later changes to the caller's array out of the table; it is shallow, so
		// the element objects are shared.
		this.rows.add( row.clone() );
	}

	public I_List<Object> getColumn( final int index ) {
		final I_List<Object> result = new SimpleList<>();
		for( final Object[] row : this.rows )
			result.add( row[index] );
		return result;
	}

	public int size() {
		return this.rows.size();
	}

}
