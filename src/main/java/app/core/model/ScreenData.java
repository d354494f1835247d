/*
 * Bundles what a paged list screen observes: the PagedList LiveData, separate loading and error
 * NetworkState streams, and the retry and refresh actions to run on request.
 */
package app.core.model;

import androidx.lifecycle.LiveData;

import app.client.android.features.core.network.NetworkState;

import androidx.paging.PagedList;

public class ScreenData<T> {

	public final LiveData<PagedList<T>> result;

	public final LiveData<NetworkState> loadingState;

	public final LiveData<NetworkState> errorState;

	public final Runnable retry;

	public final Runnable refresh;


	public ScreenData(LiveData<PagedList<T>> result, LiveData<NetworkState> loadingState, LiveData<NetworkState> errorState, Runnable retry, Runnable refresh) {
		this.result = result;
		this.loadingState = loadingState;
		this.errorState = errorState;
		this.retry = retry;
		this.refresh = refresh;
	}
}
