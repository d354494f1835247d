/*
 * Implemented by PagedDataSource, which returns status from loadingState and rangeStatus from
 * errorState.
 */
package app.client.android.main.base.paging;

import androidx.lifecycle.LiveData;

import app.client.android.features.core.network.NetworkState;

/**
 * A paged source that reports the state of its loads: loadingState for the first page, errorState
 * for the pages after it.
 */
public interface PagedStateSource {

    LiveData<NetworkState> loadingState();

    LiveData<NetworkState> errorState();
}
