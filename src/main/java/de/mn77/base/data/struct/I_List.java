package de.mn77.base.data.struct;

/**
 * Adds appending, removal by index and typed array export to I_Iterable; SimpleList implements it.
 */
public interface I_List<T> extends I_Iterable<T> {

	void add( T item );

	T removeIndex( int index );

	T[] toArray( Class<T> type );

}
