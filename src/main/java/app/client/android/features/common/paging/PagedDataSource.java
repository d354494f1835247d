/*
 * Keeps the load state of a network-backed positional source as two LiveData streams and a pending
 * retry, and exposes them to screens through PagedStateSource. Factory holds the newest source in
 * LiveData so a screen can follow the current one and call refresh on it.
 */
package app.client.android.features.common.paging;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;
import androidx.paging.PositionalDataSource;

import app.client.android.features.core.network.NetworkState;
import app.client.android.main.base.paging.PagedStateSource;

/**
 * A positional source loaded from the network. Subclasses report the first page through status
 * and later pages through rangeStatus, and leave in retry the load that failed last.
 */
public abstract class PagedDataSource<T> extends PositionalDataSource<T> implements PagedStateSource {

    protected final MutableLiveData<NetworkState> status = new MutableLiveData<>();

    protected final MutableLiveData<NetworkState> rangeStatus = new MutableLiveData<>();

    protected Runnable retry;

    /**
     * Repeats the load that failed last, or reloads everything when none failed.
     */
    public void refresh() {
        Runnable failedLoad = retry;
        // Cleared before running, so a load that fails again can store a new retry that this
        // method does not then wipe.
        retry = null;
        if (failedLoad != null) {
            failedLoad.run();
        } else {
            // Invalidating makes the paged list ask the factory for a fresh source, which loads
            // from the first page.
            invalidate();
        }
    }

    @Override
    public LiveData<NetworkState> loadingState() {
        return status;
    }

    @Override
    public LiveData<NetworkState> errorState() {
        return rangeStatus;
    }

    /**
     * Creates the sources of a paged list and publishes the newest one in sourceLiveData.
     */
    public abstract static class Factory<S extends PagedDataSource<T>, T> extends DataSource.Factory<Integer, T> {

        protected final MutableLiveData<S> sourceLiveData = new MutableLiveData<>();

        public LiveData<S> getLiveSource() {
            return sourceLiveData;
        }
    }
}
