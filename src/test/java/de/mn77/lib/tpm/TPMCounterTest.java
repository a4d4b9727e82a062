/*
 * Checks a per-minute tick counter by the values step returns. The first step after creation,
 * after a long pause or after reset gives -1, and early steps give null. Steady 100 ms steps then
 * give a rate. A second case alternates short and long gaps and expects no rate at all.
 */
package de.mn77.lib.tpm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TPMCounterTest {

	@Test
	void steadySteps() throws InterruptedException {
		final TPMCounter counter = new TPMCounter( 6, 3, 3, 1 );
		assertEquals( -1, counter.step() );
		Thread.sleep( 100 );
		assertNull( counter.step() );
		Integer rate = null;
		for( int i = 0; i < 10 && rate == null; i++ ) {
			Thread.sleep( 100 );
			rate = counter.step();
		}
		assertNotNull( rate );
		// 100 ms a step is 600 a minute; a busy machine only makes the gaps longer.
		assertTrue( rate > 600 * 0.5 && rate < 600 * 1.1, "" + rate );

		// A pause of more than a second makes the next step start over with -1.
		Thread.sleep( 1100 );
		assertEquals( -1, counter.step() );
		counter.step();
		// Reset after a step puts the counter back to its start, so the next step is -1 again.
		counter.reset();
		assertEquals( -1, counter.step() );
	}

	@Test
	void unsteadySteps() throws InterruptedException {
		final TPMCounter counter = new TPMCounter( 6, 3, 30, 5 );
		counter.step();
		for( final int gap : new int[] { 20, 400, 20, 400 } ) {
			Thread.sleep( gap );
			// Gaps that swing between 20 and 400 ms never settle into a rate, so every step here
			// returns null.
			assertNull( counter.step() );
		}
	}

}
