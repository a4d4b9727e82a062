/*
 * Combines iteration with indexed access and a size; ConvertSequence.toString accepts it.
 */
package de.mn77.base.data.struct;

public interface I_Iterable<T> extends Iterable<T> {

	T get( int index );

	int size();

}
