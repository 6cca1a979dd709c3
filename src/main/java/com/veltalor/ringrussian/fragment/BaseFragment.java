/*
 * Builds the widgets shared by the list screens: a RecyclerView with a linear layout manager, a
 * LoadingLayout overlay for the loading, empty and message states, and a swipe-to-refresh
 * container. Both a click on the overlay and a pull-to-refresh call loadData with a type code.
 * That method is empty here, so subclasses decide what a load does. The activity is taken in
 * onCreate, and Fragment.onCreate runs before onCreateView, where subclasses call initViews.
 */
package com.veltalor.ringrussian.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.veltalor.ringinstrumental.R;
import com.veltalor.ringrussian.MainActivity;
import com.veltalor.ringrussian.widget.LoadingLayout;

/**
 * Base class for normal fragments
 */
public class BaseFragment extends Fragment {

    protected MainActivity activity;
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefresh;
    protected LinearLayoutManager layoutManager;
    protected LinearLayout rootLayout;
    /**
     * Load type codes passed to loadData: 0 initial, 1 next page, 2 pull-to-refresh.
     */
    protected final int loadInitial=0;
    protected final int loadMore=1;
    protected final int loadRefresh=2;
    /**
     * Scroll measurements are filled in by a subclass scroll listener and used to decide when to
     * fetch the next page.
     */
    int visibleCount;
    int totalCount;
    int firstVisiblePosition;
    private LoadingLayout loadingLayout;
    /**
     * Subclasses set this while a request is in flight and clear it in every callback, so
     * overlapping loads are skipped.
     */
    protected boolean loading=false;
    /**
     * The number of rows left before the end at which the next page is requested.
     */
    int prefetchThreshold=1;

    protected void initViews(View rootView){
        rootLayout= rootView.findViewById(R.id.myLayoutRootView);
        recyclerView = rootView.findViewById(R.id.my_recycler_view);
        // Content changes do not resize the RecyclerView itself, so it can skip measuring itself
        // again.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        loadingLayout = rootView.findViewById(R.id.myLoadingLayout);
        loadingLayout.setOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the overlay retries as a fresh initial load.
                loadData(loadInitial);
            }
        });

        swipeRefresh = rootView.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(loadRefresh);
            }
        });
        // The overlay starts hidden until a subclass begins a load.
        hideLoading();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = (MainActivity) this.getActivity();
    }

    protected void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.setLoading(true);
    }

    protected void showEmpty() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.setLoading(false);
    }

    protected void showMessage(String msg) {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.setMessage(msg, false);
    }

    protected void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    public void setRefreshing(boolean status) {
        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(status);
    }

    /**
     * An empty hook. BaseFragment itself never fetches anything.
     */
    protected void loadData(int type){

    }
}
