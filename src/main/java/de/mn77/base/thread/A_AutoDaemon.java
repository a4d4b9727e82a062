package de.mn77.base.thread;

/**
 * Starts a daemon thread that calls cycle() again and again until finish().
 */
public abstract class A_AutoDaemon {

	private volatile boolean finished = false;


	public A_AutoDaemon() {
		final Thread thread = new Thread( () -> {
			// finished is volatile, so finish() from another thread ends the loop after the
			// current cycle.
			while( !this.finished )
				this.cycle();
		} );
		// As a daemon, the loop does not keep the JVM alive.
		thread.setDaemon( true );
		thread.start();
	}

	public void finish() {
		this.finished = true;
	}

	public boolean isFinished() {
		return this.finished;
	}

	protected abstract void cycle();

}
