/*
 * Tests the undo and redo base class through a small subclass that keeps text snapshots in a list
 * capped at three entries. Each edit sets the text and calls add; the base then stores, trims or
 * restores states through the internal hooks and tells listeners of each change. The test traces
 * undo, redo past the end, branching after an undo, dropping the oldest state at the cap and
 * clear, then counts the change events.
 */
package de.mn77.lib.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class HistoryTest {

	/** A caller's history: states of a text, at most three. */
	static class TextHistory extends A_History {

		List<String> states;
		String       text;


		@Override
		protected boolean internalAdd() {
			return this.states.add( this.text );
		}

		@Override
		protected void internalClear() {
			// Runs in the super constructor too, before the fields are set.
			this.states = new ArrayList<>();
		}

		@Override
		protected int internalGetMax() {
			return 3;
		}

		@Override
		protected int internalGetSize() {
			return this.states.size();
		}

		@Override
		protected void internalRemoveFirst() {
			this.states.remove( 0 );
		}

		@Override
		protected void internalRemoveLast() {
			this.states.remove( this.states.size() - 1 );
		}

		@Override
		protected void internalSet( final int i ) {
			// States are read with a one-based index, so i of 1 picks the first list entry;
			// calling add here does not grow the list, as the undo assertions show.
			this.text = this.states.get( i - 1 );
			this.add();
		}

		void edit( final String s ) {
			this.text = s;
			this.add();
		}
	}


	@Test
	void undoRedo() {
		final TextHistory h = new TextHistory();
		final List<A_History> changes = new ArrayList<>();
		h.eChanged( changes::add );
		h.edit( "a" );
		assertFalse( h.canUndo() );
		h.edit( "b" );
		assertTrue( h.canUndo() );
		h.undo();
		assertEquals( "a", h.text );
		assertEquals( List.of( "a", "b" ), h.states );
		assertTrue( h.canRedo() );
		h.redo();
		// A second redo at the newest state changes nothing, so the text stays "b".
		h.redo();
		assertEquals( "b", h.text );
		assertFalse( h.canRedo() );

		h.undo();
		h.edit( "c" );
		// Editing after an undo drops the redo state "b" before storing "c".
		assertEquals( List.of( "a", "c" ), h.states );
		assertFalse( h.canRedo() );
		h.edit( "d" );
		h.edit( "e" );
		// With the cap of three, adding "e" drops the oldest entry "a".
		assertEquals( List.of( "c", "d", "e" ), h.states );
		h.undo();
		h.undo();
		// The third undo is already at the oldest state and is ignored, leaving "c".
		h.undo();
		assertEquals( "c", h.text );
		assertFalse( h.canUndo() );

		h.clear();
		assertFalse( h.canUndo() );
		assertFalse( h.canRedo() );
		// Five edits, four effective undos, one effective redo and clear make eleven; the redo and
		// undo that had nothing to do fire no event.
		assertEquals( 11, changes.size() );
		assertTrue( changes.stream().allMatch( c -> c == h ) );
	}

}
