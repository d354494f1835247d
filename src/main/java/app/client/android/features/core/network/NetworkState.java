/*
 * Carries a status and, only for failures, a message. The two non-failure states are shared
 * constants, while error makes a new object on each call, so compare status rather than identity.
 */
package app.client.android.features.core.network;

/**
 * State of a request as a screen shows it: running, done, or failed with a message.
 */
public class NetworkState {

    public enum Status {
        RUNNING,
        SUCCESS,
        FAILED
    }

    public static final NetworkState LOADING = new NetworkState(Status.RUNNING, null);

    public static final NetworkState LOADING_DONE = new NetworkState(Status.SUCCESS, null);

    public final Status status;

    public final String message;

    private NetworkState(Status status, String message) {
        this.status = status;
        this.message = message;
    }

    public static NetworkState error(String message) {
        return new NetworkState(Status.FAILED, message);
    }
}
