// Stand-in for Google Play services, which Robolectric doesn't have: how often and how many times
// fused location reports.
package com.google.android.gms.location;

public final class LocationRequest {
    private long interval = 3600000L;
    private int numUpdates = Integer.MAX_VALUE;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        // Play services rejects counts below one; this stub does not.
        this.numUpdates = numUpdates;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public int getNumUpdates() {
        return numUpdates;
    }
}
