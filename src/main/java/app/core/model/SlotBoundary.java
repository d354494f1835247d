/*
 * Holds one edge of a time slot: whether it closes the slot, the minutes until it, and its time.
 */
package app.core.model;

import java.util.Date;

/**
 * Immutable fields, but time is stored and returned as the same Date reference, so callers
 * can still mutate it.
 */
public class SlotBoundary {

	private final boolean closing;
	private final long minutesUntil;
	private final Date time;


	public SlotBoundary(boolean closing, long minutesUntil, Date time) {
		this.closing = closing;
		this.minutesUntil = minutesUntil;
		this.time = time;
	}


	public Date getTime() {
		return time;
	}

	public long getMinutesUntil() {
		return minutesUntil;
	}

	public boolean isClosing() {
		return closing;
	}
}
