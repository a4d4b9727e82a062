/*
 * Implements I_List by forwarding each call to a private ArrayList; indexes out of range raise the
 * ArrayList's IndexOutOfBoundsException.
 */
package de.mn77.base.data.struct;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;

public class SimpleList<T> implements I_List<T> {

	private final ArrayList<T> items = new ArrayList<>();


	public SimpleList() {}


	public void add( final T item ) {
		this.items.add( item );
	}

	public T get( final int index ) {
		return this.items.get( index );
	}

	public Iterator<T> iterator() {
		return this.items.iterator();
	}

	public T removeIndex( final int index ) {
		return this.items.remove( index );
	}

	public int size() {
		return this.items.size();
	}

	@SuppressWarnings( "unchecked" )
	public T[] toArray( final Class<T> type ) {
		// Array.newInstance builds an array of the runtime element type sized to the list, so
		// toArray fills it in place; the cast is unchecked because a generic array cannot be
		// created directly.
		return this.items.toArray( (T[])Array.newInstance( type, this.items.size() ) );
	}

	@Override
	public String toString() {
		return this.items.toString();
	}

}
