package app.core.model;

import java.util.Date;

/**
 * Immutable fields, but timestamp is stored and returned as the same Date reference, so callers
 * can still mutate it.
 */
public class CacheStamp {

	private final boolean stale;
	private final long expiryMillis;
	private final Date timestamp;


	public CacheStamp(boolean stale, long expiryMillis, Date timestamp) {
		this.stale = stale;
		this.expiryMillis = expiryMillis;
		this.timestamp = timestamp;
	}


	public Date getTimestamp() {
		return timestamp;
	}

	public long getExpiryMillis() {
		return expiryMillis;
	}

	public boolean isStale() {
		return stale;
	}
}
