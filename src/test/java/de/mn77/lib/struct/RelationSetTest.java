/*
 * Tests RelationSet, a set of fixed capacity that gives each pair of elements a weight from 0 to
 * 1. Elements are reached by value or by index in insertion order. demo compares the printed
 * output of its main method, and relations checks capacity, links, weights and argument checks.
 */
package de.mn77.lib.struct;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.mn77.base.error.Err_Runtime;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

import org.junit.jupiter.api.Test;

class RelationSetTest {

	@Test
	void demo() {
		final PrintStream out = System.out;
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// System.out is replaced to capture the demo's output and restored in finally, so a
		// failure cannot leave it redirected.
		System.setOut( new PrintStream( bytes, true ) );
		try {
			RelationSet.main( new String[0] );
		}
		finally {
			System.setOut( out );
		}
		assertEquals( "Foo: Qwe=1.0\nBar: Bop=0.6\nBop: Bar=0.6\nQwe: Foo=1.0\nfalse\ntrue\n0.0\n1.0\n[Qwe]\n{Qwe=1.0}\n", bytes.toString() );
	}

	@Test
	void relations() {
		final RelationSet<String> set = new RelationSet<>( 3 );
		set.put( "A" );
		set.put( "B" );
		set.put( "A" );
		// The capacity is 3. Putting "A" again is ignored, so two are used, and after "C" a fourth
		// value throws.
		assertEquals( 2, set.used() );
		set.put( "C" );
		assertThrows( Err_Runtime.class, () -> set.put( "D" ) );

		set.link( "B", "A" );
		// A link is a relation of 1.0 and holds both ways. A has index 0 and B index 1.
		assertTrue( set.linked( 0, 1 ) );
		set.setRelation( "C", "A", 0.5 );
		assertEquals( 0.5, set.relation( 0, 2 ) );
		// Weights are symmetric: set as C-A, read as A-C.
		assertEquals( 0.5, set.getRelation( "A", "C" ) );
		set.relation( 2, 1, 0.25 );
		assertEquals( Map.of( "A", 0.5, "B", 0.25 ), set.relatedWith( "C" ) );
		assertEquals( "[B, C]", set.linkedWith( "A" ).toString() );
		assertEquals( Map.of( "B", 1.0, "C", 0.5 ), set.relationWith( 0 ) );
		set.unlink( "A", "B" );
		assertFalse( set.linked( "B", "A" ) );
		// After unlinking, toString lists each element with only its nonzero relations.
		assertEquals( "A: C=0.5\nB: C=0.25\nC: A=0.5, B=0.25", set.toString() );

		// Weights outside 0..1, index 3 with a capacity of 3, linking an element to itself and an
		// unknown value all throw Err_Runtime.
		assertThrows( Err_Runtime.class, () -> set.relation( 0, 1, 1.5 ) );
		assertThrows( Err_Runtime.class, () -> set.relation( 0, 1, -0.1 ) );
		assertThrows( Err_Runtime.class, () -> set.link( 0, 3 ) );
		assertThrows( Err_Runtime.class, () -> set.link( 1, 1 ) );
		assertThrows( Err_Runtime.class, () -> set.link( "A", "X" ) );
	}

}
