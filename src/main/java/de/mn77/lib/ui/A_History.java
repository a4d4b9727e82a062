/*
 * Keeps undo/redo positions over states that a subclass stores through the internal* methods.
 * pointer counts the states up to and including the current one. add() drops any redo tail and
 * records a new state, while undo() and redo() move the pointer and apply that state through
 * internalSet. Every change raises CHANGE for handlers added with eChanged.
 */
package de.mn77.lib.ui;

import de.mn77.base.event.A_EnumEventHandler;

import java.util.function.Consumer;

public abstract class A_History extends A_EnumEventHandler {

	private enum EVENT {
		CHANGE;
	}

	private int      pointer = 0;
	private boolean locking  = false;


	public A_History() { this.clear(); }

	public void add() {
		this.debugInfo();
		// Blocks adds that internalSet causes while iSet applies a state.
		if (this.locking) return;
		while (this.pointer < this.internalGetSize())
			this.internalRemoveLast();
		final boolean ok = this.internalAdd();
		// Past the limit the oldest entry is dropped and pointer stays put: with max 3 and pointer
		// 3, a fourth add leaves size 3 and pointer 3 on the newest entry.
		if (ok)
			if (this.internalGetSize() > this.internalGetMax()) this.internalRemoveFirst();
			else this.pointer++;
		this.debugInfo();
		this.eventStart(EVENT.CHANGE, this);
	}

	public boolean canRedo() {
		return this.pointer < this.internalGetSize();
	}

	public boolean canUndo() {
		return this.pointer != 1 && this.internalGetSize() != 0;
	}

	public void clear() {
		this.internalClear();
		this.pointer = 0;
		this.debugInfo();
		this.eventStart(EVENT.CHANGE, this);
	}

	public void eChanged(final Consumer<? extends A_History> z) {
		this.eventAdd(EVENT.CHANGE, z);
	}

	public void redo() {
		this.debugInfo();
		if (this.pointer >= this.internalGetSize()) return;
		this.pointer++;
		this.iSet();
		this.debugInfo();
		this.eventStart(EVENT.CHANGE, this);
	}

	public void undo() {
		this.debugInfo();
		if (this.pointer == 1 || this.internalGetSize() == 0) return;
		this.pointer--;
		this.iSet();
		this.debugInfo();
		this.eventStart(EVENT.CHANGE, this);
	}

	private void debugInfo() {}

	/**
	 * Applies the current position; changes caused by it are not recorded.
	 */
	private void iSet() {
		this.locking = true;
		this.internalSet(this.pointer);
		this.locking = false;
	}

	protected abstract boolean internalAdd();

	protected abstract void internalClear();

	protected abstract int internalGetMax();

	protected abstract int internalGetSize();

	protected abstract void internalRemoveFirst();

	protected abstract void internalRemoveLast();

	protected abstract void internalSet(int i);


}
