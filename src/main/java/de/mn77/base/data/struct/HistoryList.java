package de.mn77.base.data.struct;

import java.util.ArrayList;

/**
 * Entries to browse back and forth, like the history of a command line.
 */
public class HistoryList<T> {

	private final ArrayList<T> entries  = new ArrayList<>();
	private int                position = 0;


	public HistoryList() {}


	/**
	 * Stores the entry, null stores nothing. Both move the browsing position behind the newest.
	 */
	public void add( final T entry ) {
		if( entry != null )
			this.entries.add( entry );
		// The position becomes equal to size, one behind the newest, so back returns the newest
		// first.
		this.position = this.entries.size();
	}

	/**
	 * @return the next older entry, null when there is none
	 */
	public T back() {
		if( this.position == 0 )
			return null;
		this.position--;
		return this.entries.get( this.position );
	}

	/**
	 * @return the next newer entry, null past the newest
	 */
	public T forward() {
		// Stepping past the newest parks the position at size, so back then returns the newest
		// again.
		if( this.position >= this.entries.size() - 1 ) {
			this.position = this.entries.size();
			return null;
		}
		this.position++;
		return this.entries.get( this.position );
	}

}
