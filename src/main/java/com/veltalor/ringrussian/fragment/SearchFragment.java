/*
 * Fetches pages of online tracks from a remote service through Retrofit. Each response updates
 * shared settings in Constants and Prefs, then either replaces or extends the ringtones list. An
 * initial load or a pull-to-refresh starts again at page 1. Scrolling near the end requests
 * nextPage. The loading flag lets only one request run at a time: loadData returns at once while a
 * request is in flight, and both callbacks clear the flag.
 */
package com.veltalor.ringrussian.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.veltalor.ringinstrumental.R;
import com.veltalor.ringrussian.adapter.RingtoneAdapter;
import com.veltalor.ringrussian.d.ItemActionListener;
import com.veltalor.ringrussian.e.Track;
import com.veltalor.ringrussian.f.Constants;
import com.veltalor.ringrussian.f.MediaUtils;
import com.veltalor.ringrussian.f.Prefs;
import com.veltalor.ringrussian.network.ServiceFactory;
import com.veltalor.ringrussian.network.TrackParser;

import java.util.List;

import loveplayer.ads.util.Decoder;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchFragment extends AdapterFragment{
    /**
     * The last service_status read from a response. A value of 0 blanks the URLs stored in
     * Constants.
     */
    private int serviceStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.fragment_recycle, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        getArguments();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleCount = recyclerView.getChildCount();
                totalCount = layoutManager.getItemCount();
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                // Example: with 40 items, 8 visible, the first visible at 31 and a threshold of 1,
                // 40-8 = 32 <= 32, so the next page is requested. The list size must also be a
                // non-zero multiple of pageSize, so a list that ends on a partial page stops
                // further requests.
                if (totalCount - visibleCount <= (firstVisiblePosition + prefetchThreshold) &&
                    !loading&&
                    ringtones.size()>=Constants.pageSize&&
                    ringtones.size()%Constants.pageSize==0) {
                        loadData(loadMore);
                }
            }
        });

        // Works the same way as in LocalFragment: the position is set and a rebind requested, then
        // the state changes and the activity plays or stops the track.
        adapter.setPlayListener(new ItemActionListener() {
            @Override
            public void onItemAction(int position, boolean play) {
                adapter.setPlayingPosition(position);
                adapter.notifyDataSetChanged();
                if(play) {
                    adapter.setState(RingtoneAdapter.PlayState.Loading);
                    activity.playRingtone(ringtones.get(position));
                }
                else{
                    adapter.setState(RingtoneAdapter.PlayState.Idle);
                    activity.stopPlayback();
                }
                if(playbackListener!=null)
                    playbackListener.onComplete();
            }
        });

        setRefreshing(false);
        recyclerView.setAdapter(adapter);

        loadData(loadInitial);

    }

    @Override
    protected void loadData(final int type){
        // Skips any call made while a request is running.
        if(loading)return;
        loading=true;

        // An initial load shows the full overlay and starts at page 1.
        if(type==loadInitial){
            nextPage=1;
            showLoading();
            rootLayout.setVisibility(View.GONE);
            setRefreshing(false);
        }
        else if(type==loadMore){
            rootLayout.setVisibility(View.VISIBLE);
            hideLoading();
            setRefreshing(false);
        }
        else{
            nextPage=1;
            setRefreshing(true);
            rootLayout.setVisibility(View.GONE);
            hideLoading();
        }
        // The page number and page size are sent as strings. nextPage is the page being requested.
        ServiceFactory.getService(true).getData(
                "",
                Constants.keyName,
                ""+nextPage,
                ""+Constants.pageSize,
                Constants.defaultKey,
                activity.getPackageName(),
                new Callback<Object>() {
                    @Override
                    public void success(Object s, Response response) {
                        // The flag is cleared first, so a later scroll or refresh can send a
                        // request again.
                        loading=false;
                        hideLoading();
                        setRefreshing(false);
                        rootLayout.setVisibility(View.GONE);
                        // A null body shows the empty state and keeps the current list.
                        if(s==null){
                            showEmpty();
                            return;
                        }
                        // The body arrives as a generic Object and is turned back into JSON text
                        // with Gson, then passed through MediaUtils.extractData and Decoder before
                        // it is parsed.
                        String json=new Gson().toJson(s);
                        try {
                            String decValue = Decoder.decode(MediaUtils.extractData(json));
                            JSONObject obj=new JSONObject(decValue);
                            // optInt and optString return 0 and "" when a key is missing. A
                            // response without service_status therefore counts as status 0 and
                            // blanks the URLs below.
                            serviceStatus=obj.optInt("service_status");
                            Constants.searchUrlTemplate=obj.optString("url_search");
                            Constants.nextSuffix=obj.optString("search_next");
                            Constants.playUrl =obj.optString("url_search_play");
                            Constants.loadThreshold=obj.optInt("download_important");
                            Constants.lastCheckTime =obj.optLong("current_date");
                            // The status is saved before the zero case blanks the stored values.
                            Prefs.saveServiceStatus(activity,serviceStatus);
                            if(serviceStatus==0){
                                Constants.searchUrlTemplate="";
                                Constants.nextSuffix="";
                                Constants.playUrl="";
                                Constants.loadThreshold=0;
                            }
                            // Example: current_page 2 sets nextPage to 3. A missing key gives 1.
                            nextPage=obj.optInt("current_page")+1;
                            String relatedData= obj.toString();
                            if(relatedData!=null && !relatedData.equals("")) {
                                // An initial load or a refresh replaces the list, and a load-more
                                // appends to it.
                                if (type == loadInitial || type == loadRefresh) {
                                    ringtones.clear();
                                }
                                // Tracks are parsed from the Gson JSON text, not from the decoded
                                // object.
                                List<Track> tempList=TrackParser.parseRingtones(json);
                                if(tempList!=null){
                                    ringtones.addAll(tempList);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            if(ringtones==null||ringtones.size()== 0)
                                showEmpty();
                        } catch (JSONException e) {
                            if(ringtones.size()== 0)
                                showEmpty();
                        } catch (Exception e) {
                            e.printStackTrace();
                            if(ringtones.size()== 0)
                                showEmpty();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        hideLoading();
                        setRefreshing(false);
                        rootLayout.setVisibility(View.GONE);
                        loading=false;
                        if(ringtones==null||ringtones.size()== 0)
                            showEmpty();
                        Prefs.saveServiceStatus(activity,0);
                    }
                }
        );

    }
}
