/*
 * Stores up to a fixed number of distinct objects and a strength from 0 to 1 for each unordered
 * pair of them, all kept in one flat double array. put adds objects, and each keeps its insertion
 * index. Every other method takes either indices or objects, and iSearch turns objects into
 * indices by equals. iCalc orders the two indices before mapping them to a slot, so (a,b) and
 * (b,a) share one value. link and unlink write 1 and 0, relation and setRelation write any checked
 * value, and any value above 0 counts as linked.
 */
package de.mn77.lib.struct;

import de.mn77.base.data.struct.SimpleList;
import de.mn77.base.error.Err;
import de.mn77.base.error.Err_Runtime;
import de.mn77.base.sys.MOut;

import java.util.HashMap;

/**
 * A matrix that checks relations between objects and can show which relations together exist.
 */
public class RelationSet<TA>{

	/**
	 * Flat size*size array indexed by iCalc. Only slots with the smaller index first are used, and
	 * a fresh slot is 0, which means unrelated.
	 */
	private final double[] relations;
	/**
	 * Filled from slot 0 in put order. Only the first used slots hold objects, and an object's
	 * slot is its index.
	 */
	public TA[]            objects;
	private final int      size; // Maximum number of objects
	/**
	 * Count of stored objects. Valid indices run from 0 to used-1, and no method here lowers it.
	 */
	private int            used=0;


	/**
	 * Demo: relation(0,2,0.3) is cleared again by unlink(2,0), and link(2,1) becomes 0.6 through
	 * setRelation on the same pair. So show lists Foo with Qwe=1.0 and Bar with Bop=0.6, and the
	 * prints give false, true, 0.0, 1.0, then Qwe alone for both lookups.
	 */
	static public void main( final String[] args ) {
		final RelationSet<String> rq = new RelationSet<>( 8 );
		rq.put( "Foo" );
		rq.put( "Bar" );
		rq.put( "Bop" );
		rq.put( "Qwe" );

		rq.link( "Foo", "Qwe" );
		rq.link( 2, 1 );

		rq.relation( 0, 2, 0.3 );
		rq.setRelation( "Bar", "Bop", 0.6 );

		rq.unlink( 2, 0 );
		rq.show();

		MOut.print( rq.linked( 0, 1 ) );
		MOut.print( rq.linked( 0, 3 ) );
		MOut.print( rq.relation( 0, 1 ) );
		MOut.print( rq.relation( 0, 3 ) );
		MOut.print( rq.linkedWith( 0 ) );
		MOut.print( rq.relationWith( 0 ) );
	}


	/**
	 * The array length iCalc(size-1, size) is (size-1)*size+size = size*size. For size 8 that is
	 * 64, above the largest used slot 6*8+7 = 55.
	 */
	public RelationSet( final int size ) {
		this.size = size;
		// Room for every pair index i1*size+i2
		this.relations = new double[this.iCalc( size - 1, size )];
		// Generic arrays cannot be created directly, so an Object array is cast to TA[].
		this.objects = (TA[])new Object[size];
	}

	/**
	 * Both objects must have been put, or iSearch throws. Passing the same object twice throws in
	 * iCalc.
	 */
	public double getRelation( final TA o1, final TA o2 ) {
		final int i1 = this.iSearch( o1 );
		final int i2 = this.iSearch( o2 );
		return this.relation( i1, i2 );
	}

	/**
	 * Sets the pair's strength to 1, the highest value iCheckValue allows. The order of the two
	 * indices does not matter.
	 */
	public void link( final int index1, final int index2 ) {
		this.iCheckIndex( index1 );
		this.iCheckIndex( index2 );
		final int i = this.iCalc( index1, index2 );
		this.relations[i] = 1d;
	}

	public void link( final TA o1, final TA o2 ) {
		final int i1 = this.iSearch( o1 );
		final int i2 = this.iSearch( o2 );
		this.link( i1, i2 );
	}

	/**
	 * Any strength above 0 counts, so a pair set to 0.3 is linked too.
	 */
	public boolean linked( final int index1, final int index2 ) {
		this.iCheckIndex( index1 );
		this.iCheckIndex( index2 );
		final int i = this.iCalc( index1, index2 );
		if( this.relations[i] > 0 ) return true;
		return false;
	}

	public boolean linked( final TA o1, final TA o2 ) {
		final int i1 = this.iSearch( o1 );
		final int i2 = this.iSearch( o2 );
		return this.linked( i1, i2 );
	}

	/**
	 * Scans the used objects in index order and skips the lookup index itself, since iCalc throws
	 * on a pair of equal indices.
	 */
	public SimpleList<TA> linkedWith( final int index ) {
		this.iCheckIndex( index );
		final SimpleList<TA> result = new SimpleList<>();
		for( int i = 0; i < this.used; i++ )
			if( index != i ) {
				final int relIndex = this.iCalc( index, i ); // Relation between lookup and other object index
				final double relation = this.relations[relIndex];
				if( relation > 0 ) {
					final TA obj = this.objects[i];
					result.add( obj );
				}
			}
		return result;
	}

	public SimpleList<TA> linkedWith( final TA o ) {
		final int index = this.iSearch( o );
		return this.linkedWith( index );
	}

	/**
	 * Adds the object at the next free index unless an equal object is already stored, in which
	 * case nothing changes.
	 */
	public void put( final TA o ) {
		Err.ifNull( o );
		// The capacity check runs before the duplicate scan, so putting an already stored object
		// into a full set still throws.
		if( this.used == this.size ) throw new Err_Runtime( "Maximum size already reached!", this.size );
		for( int i = 0; i < this.used; i++ )
			if( this.objects[i].equals( o ) ) return;
		this.objects[this.used] = o;
		this.used++;
	}

	/**
	 * Object form of relationWith.
	 */
	public HashMap<TA, Double> relatedWith( final TA o ) {
		final int index = this.iSearch( o );
		return this.relationWith( index );
	}

	public double relation( final int index1, final int index2 ) {
		this.iCheckIndex( index1 );
		this.iCheckIndex( index2 );
		final int i = this.iCalc( index1, index2 );
		return this.relations[i];
	}

	/**
	 * Writes any value that passes iCheckValue, so 0 acts like unlink and 1 like link.
	 */
	public void relation( final int index1, final int index2, final double value ) {
		this.iCheckIndex( index1 );
		this.iCheckIndex( index2 );
		this.iCheckValue( value );
		final int i = this.iCalc( index1, index2 );
		this.relations[i] = value;
	}

	/**
	 * @return Key=related object, Value=relation measure (only values above 0)
	 */
	public HashMap<TA, Double> relationWith( final int index ) {
		// Same scan as linkedWith, but keeps the strength. The objects become map keys, so the
		// result relies on their equals and hashCode.
		this.iCheckIndex( index );
		final HashMap<TA, Double> result = new HashMap<>();

		for( int i = 0; i < this.used; i++ )
			if( index != i ) {
				final int relIndex = this.iCalc( index, i ); // Relation between lookup and other object index
				final double relation = this.relations[relIndex];
				if( relation > 0 ) {
					final TA obj = this.objects[i];
					result.put( obj, relation );
				}
			}
		return result;
	}

	public void setRelation( final TA o1, final TA o2, final double value ) {
		final int i1 = this.iSearch( o1 );
		final int i2 = this.iSearch( o2 );
		this.relation( i1, i2, value );
	}

	public void show() {
		MOut.print( this.toString() );
	}

	/**
	 * Capacity given to the constructor, not the number of stored objects (see used).
	 */
	public int size() {
		return this.size;
	}

	@Override
	public String toString() {
		// Writes one line per object in index order, such as "Bar: Bop=0.6", listing only partners
		// above 0. An object with no partners gives just "Name: ".
		final StringBuilder sb = new StringBuilder();
		for( int i1 = 0; i1 < this.used; i1++ ) {
			final TA object = this.objects[i1];
			sb.append( object );
			sb.append( ": " );
			boolean hasItems = false;

			for( int i2 = 0; i2 < this.used; i2++ ) {
				if( i1 == i2 ) continue;

				final int relIndex = this.iCalc( i1, i2 );
				final double relation = this.relations[relIndex];
				if( relation > 0 ) {
					final TA obj = this.objects[i2];
					if( hasItems ) sb.append( ", " );
					sb.append( obj.toString() );
					sb.append( "=" );
					sb.append( relation );
					hasItems = true;
				}
			}

			sb.append( '\n' );
		}
		// Drops the final line break, and an empty set yields an empty string.
		if( sb.length() > 0 ) sb.setLength( sb.length() - 1 );
		return sb.toString();
	}

	public void unlink( final int index1, final int index2 ) {
		this.iCheckIndex( index1 );
		this.iCheckIndex( index2 );
		final int i = this.iCalc( index1, index2 );
		this.relations[i] = 0d;
	}

	public void unlink( final TA o1, final TA o2 ) {
		final int i1 = this.iSearch( o1 );
		final int i2 = this.iSearch( o2 );
		this.unlink( i1, i2 );
	}

	public int used() {
		return this.used;
	}

	/**
	 * With size 8, (2,1) is swapped to (1,2) and gives 1*8+2 = 10, the same slot as (1,2). Equal
	 * indices throw, so an object has no relation to itself.
	 */
	private int iCalc( int i1, int i2 ) {
		if( i1 == i2 ) throw new Err_Runtime( "Loop !", this.size );
		if( i1 > i2 ) {
			final int temp = i1;
			i1 = i2;
			i2 = temp;
		}
		final int offset = i1 * this.size; // Vorrechnen der Menge an übersprungenen Elementen
		return offset + i2;
	}

	/**
	 * An index is valid only if it refers to an object already put, so with no objects every index
	 * fails.
	 */
	private void iCheckIndex( final int index ) {
		Err.ifOutOfBounds( 0, this.used - 1, index );
	}

	private void iCheckValue( final double value ) {
		Err.ifOutOfBounds( 0d, 1d, value );
	}

	/**
	 * Linear search by equals that returns the first match. Indices stay stable because no method
	 * here removes objects.
	 */
	private int iSearch( final TA search ) {
		Err.ifNull( search );
		for( int index = 0; index < this.used; index++ ) {
			final TA obj = this.objects[index];
			if( obj.equals( search ) ) return index;
		}
		throw new Err_Runtime( "Object not found: " + search );
	}

}
