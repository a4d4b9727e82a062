package de.mn77.lib.tpm;

import de.mn77.base.data.struct.array.PointerArray;
import de.mn77.base.data.util.U_Math;

/**
 * Execution every step. The class then counts the average of the last executions.
 */
public class TPMCounter {

	public static final int DEFAULT_NEWSTART_SEC = 5, DEFAULT_BUFFER_LENGTH = 6, DEFAULT_MIN_LENGTH = 3;
	public static final double DEFAULT_ABW_DIVISOR = 30;

	private final int newstartSec, minLength;
	private final double divisor;

	private final PointerArray<Integer> buffer;

	private long last = 0;


	public TPMCounter() {
		this(DEFAULT_BUFFER_LENGTH, DEFAULT_MIN_LENGTH, DEFAULT_ABW_DIVISOR, DEFAULT_NEWSTART_SEC);
	}

	public TPMCounter(final int bufferLength, final int minLength, final double div, final int newstartSec) {
		this.minLength = minLength;
		this.divisor = div;
		this.newstartSec = newstartSec;
		this.buffer = new PointerArray<>(Integer.class, bufferLength);
	}

	public void reset() {
		this.buffer.clear();
		this.last = 0;
	}

	/**
	 * Returns -1 after a pause of at least newstartSec seconds, and also on the first call because
	 * last starts at 0. Otherwise it returns the smoothed rate or null.
	 */
	public Integer step() {
		final long now = System.currentTimeMillis();
		Integer result = null;
		if (now - this.last >= this.newstartSec * 1000) {
			this.reset();
			result = -1;
		}
		else result = this.iCalcV1(now);
		this.last = now;
		return result;
	}

	// ----------------------------------------------------------------

	/**
	 * Average has to be solid. (small variance)
	 */
	private Integer iCalcV1(final long now) {

		// Steps per minute from the gap since the previous step, e.g. 500 ms gives 60 / 0.5 = 120.
		final double value = 60d / ((now - this.last) / 1000d); // Milli-Sekunden in Minuten umrechnen
		final int iValue = U_Math.roundToInteger(value);
		this.buffer.put(iValue);

		// Es müssen erst wenigstens min Werte gemessen sein, bevor man irgendwelche Berechnungen über die bisherigen Werte anstellen kann.
		// Sinn der min-Werte-Messung = Auf einen angemessenen Durchschnittswert reagieren können.
		final Double avg = this.buffer.calcAverageIgnoreNull(this.minLength);
		if (avg != null) {
			final int iAvg = U_Math.roundToInteger(avg);

			Double abw = this.buffer.calcMaxDiff();
			// The trimmed average exists only once the buffer is full.
			final Double ta = this.buffer.isFilled() ? this.buffer.calcAverageIgnoreNullTrim(this.minLength) : null;
			if (ta != null) {
				final int iTa = U_Math.roundToInteger(ta);
				if (iTa == iAvg) abw = 0d; // Wenn der Durchschnitt mit dem getrimmten Durchschnitt idehtisch ist, dann gibt es keine Abweichungen.
			}
			// Accept only if the spread is within avg / divisor rounded up, e.g. avg 120 with
			// divisor 30 allows 4.
			if (abw <= U_Math.roundUp(avg / this.divisor)) return iAvg;
		}
		return null;
	}
}
