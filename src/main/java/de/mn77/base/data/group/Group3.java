/*
 * Holder of three values of independent types, fixed at construction and read through public final
 * fields.
 */
package de.mn77.base.data.group;

public class Group3<A, B, C> {

	public final A o1;
	public final B o2;
	public final C o3;


	public Group3( final A o1, final B o2, final C o3 ) {
		this.o1 = o1;
		this.o2 = o2;
		this.o3 = o3;
	}

}
