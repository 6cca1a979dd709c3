/*
 * Search screen that lists tracks from the remote search service and pages through them. initViews
 * wires paging on scroll, the row play and stop handler and the search button, then starts a first
 * search with Constants.ringtoneTag. loadData builds the request URL and runs a ContentFetchTask
 * whose callbacks toggle the inputs, the indicators and the shared loading flag. parseResults then
 * merges the tracks into the inherited ringtones list and keeps total_results and next_href for
 * the following page. loadData returns early while loading is set.
 */
package com.veltalor.ringrussian.fragment;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.veltalor.ringinstrumental.R;
import com.veltalor.ringrussian.adapter.RingtoneAdapter;
import com.veltalor.ringrussian.d.ItemActionListener;
import com.veltalor.ringrussian.e.Track;
import com.veltalor.ringrussian.f.Constants;
import com.veltalor.ringrussian.f.ToastHelper;
import com.veltalor.ringrussian.network.ContentFetchTask;
import com.veltalor.ringrussian.network.TrackParser;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment2 extends AdapterFragment {

	private EditText mEtSearch;
	private ImageButton mBtnSearch;

	private String mTag;
	private ContentFetchTask mTask;

	/**
	 * Set from the next_href of each reply, and the next page URL is built from it.
	 */
	private String mNextPageUrl = "";
	/**
	 * Upper bound for scroll paging until a reply replaces it with total_results.
	 */
	private int mTotalResults = 100;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search, container, false);
		initViews(view);
		return view;
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				visibleCount = recyclerView.getChildCount();
				totalCount = layoutManager.getItemCount();
				firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

				// More is fetched once the end of the list is within prefetchThreshold rows of
				// view: with 40 items, 8 visible and the first visible at 30, 32 is compared with
				// 30 plus the threshold, so a threshold of 2 or more triggers.
				if ((totalCount - visibleCount) <= (firstVisiblePosition + prefetchThreshold)) {
					// Paging needs at least 5 items and stops once the list reaches the reported
					// total; a reply without total_results sets that total to 0, which ends
					// paging.
					if (!loading && ringtones.size() >= 5 && ringtones.size() < mTotalResults) {
						loadData(loadMore);
					}
				}
			}
		});

		adapter.setPlayListener(new ItemActionListener() {
			@Override
			public void onItemAction(int position, boolean requestPlay) {
				// In both cases the playing marker moves to this row, and a full redraw updates
				// every row.
				adapter.setPlayingPosition(position);
				adapter.notifyDataSetChanged();

				if (requestPlay) {
					adapter.setState(RingtoneAdapter.PlayState.Loading);
					activity.playRingtone(ringtones.get(position));
				} else {
					adapter.setState(RingtoneAdapter.PlayState.Idle);
					activity.stopPlayback();
				}

				// playbackListener is notified after both play and stop.
				if (playbackListener != null) {
					playbackListener.onComplete();
				}
			}
		});

		setRefreshing(false);
		recyclerView.setAdapter(adapter);

		mTag = Constants.ringtoneTag;
		mEtSearch = view.findViewById(R.id.myEditTextSearch);
		mBtnSearch = view.findViewById(R.id.myButtonSearch);
		mBtnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTag = mEtSearch.getText().toString();
				// An empty query shows a toast and starts no search.
				if (mTag == null || mTag.equals("")) {
					ToastHelper.getInstance(activity).show(getString(R.string.check_again));
				} else {
					loadData(loadInitial);
				}
			}
		});

		// The default tag is shown in the box before the first search runs with it.
		mEtSearch.setText(mTag);
		loadData(loadInitial);
	}

	// type 0: new search, 1: next page, 2: reload with the refresh indicator
	@Override
	protected void loadData(final int type) {
		// A request made while another is in progress is dropped, not queued.
		if (loading) {
			return;
		}

		// Without a search template, the list is hidden and a cannot-connect message is shown
		// instead.
		if (Constants.searchUrlTemplate == null || Constants.searchUrlTemplate.equals("")) {
			hideLoading();
			rootLayout.setVisibility(View.GONE);
			showMessage(activity.getString(R.string.can_not_connect));
			return;
		}

		// the url to call
		String url = "";
		if (type == loadInitial || type == loadRefresh) {
			// The template must contain KEY_SEARCH; the URL-encoded query text replaces it.
			url = Constants.searchUrlTemplate.replace("KEY_SEARCH", Uri.encode(mTag));
		} else {
			// Paging reuses the next_href stored by parseResults, so a stored value X requests
			// X/next.
			url = mNextPageUrl + Constants.nextSuffix;
		}

		mTask = new ContentFetchTask(activity, new ContentFetchTask.FetchListener() {
			@Override
			public void onStart() {
				loading = true;
				// Both inputs stay disabled until onFailed or onLoaded runs, so the query cannot
				// change mid-request.
				mBtnSearch.setEnabled(false);
				mEtSearch.setEnabled(false);

				// A new search shows the full-screen loader, a next page only hides it, and a
				// reload shows the refresh indicator.
				if (type == loadInitial) {
					showLoading();
					rootLayout.setVisibility(View.GONE);

					setRefreshing(false);
				} else if (type == loadMore) {
					rootLayout.setVisibility(View.VISIBLE);
					hideLoading();

					setRefreshing(false);
				} else {
					setRefreshing(true);
					rootLayout.setVisibility(View.GONE);
					hideLoading();
				}
			}

			@Override
			public void onFailed() {
				mBtnSearch.setEnabled(true);
				mEtSearch.setEnabled(true);
				rootLayout.setVisibility(View.GONE);
				loading = false;

				setRefreshing(false);
				hideLoading();

				// A failed next page keeps the list shown, and the empty-result message appears
				// only when nothing is loaded.
				if (ringtones.size() == 0) {
					showMessage(activity.getString(R.string.no_result));
				}
			}

			@Override
			public void onLoaded(String result) {
				mBtnSearch.setEnabled(true);
				mEtSearch.setEnabled(true);
				rootLayout.setVisibility(View.GONE);
				loading = false;

				setRefreshing(false);
				hideLoading();

				try {
					parseResults(result, type);
				} catch (Exception e) {
					e.printStackTrace();
					// Exceptions from parseResults other than the JSON errors it catches itself
					// end here, with the same empty-list message.
					if (ringtones.size() == 0) {
						showMessage(activity.getString(R.string.no_result));
					}
				}
			}
		});

		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A search still running when the tab is left must not call back into this fragment.
		if (mTask != null) {
			mTask.cancel(true);
		}
	}

	/**
	 * Types 0 and 2 replace the list, even with a page that holds no tracks; type 1 appends to it.
	 * A reply that is not JSON leaves the list as it is.
	 */
	private void parseResults(String data, int type) throws Exception {
		try {
			// Tracks are parsed before the reply is read as a JSON object, and a null result
			// leaves the list unchanged.
			List<Track> results = TrackParser.parseCollection(data);

			JSONObject root = new JSONObject(data);
			if (results != null && (results.size() > 0 || type != loadMore)) {
				if (type == loadInitial || type == loadRefresh) {
					ringtones.clear();
				}
				ringtones.addAll(results);
			}

			// optInt gives 0 when total_results is missing, which stops scroll paging.
			mTotalResults = root.optInt("total_results");
			// A missing next_href throws here, which leaves the stored URL unchanged although
			// total_results is already updated.
			mNextPageUrl = root.getString("next_href");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The adapter is redrawn even when the reply was not JSON.
		adapter.notifyDataSetChanged();

		if (ringtones.size() == 0) {
			showMessage(activity.getString(R.string.no_result));
		}
	}

}
