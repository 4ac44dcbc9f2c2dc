/*
 * Shows a single-column wall of public "AiFace" records, fetched twenty at a time with the owner
 * included, sorted by beauty, creation time, likes or age. loadFaces builds and sends the query,
 * and its callback appends the page to the shared faces list that the adapter reads, then resets
 * the loading flag. The four sort buttons, swipe-to-refresh, and a reveal while
 * MainActivity.faceWallChanged is set each reset the offset, clear the list and load page one.
 * Reaching the end of the list loads the next page. The loading flag lets only one query run at a
 * time, and the buttons stay disabled until it ends.
 */
package com.example.cameraalbumface;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;

import java.util.ArrayList;
import java.util.List;

public class FaceWallFragment extends Fragment{
    View rootView;
    RecyclerView recyclerView;
    FaceWallAdapter adapter;
    /**
     * Shared with the adapter, which is given this same list object, so rows change by editing
     * this list and then calling notifyDataSetChanged.
     */
    List<AVObject> faces = new ArrayList<>();
    private SwipeRefreshLayout swipeRefresh;
    Button orderByIdButton;
    Button orderByBeautyButton;
    Button orderByAgeButton;
    Button orderByLikesButton;
    String sortKey;
    /**
     * True when no query is in flight; loadFaces sets it false before sending, and the callback
     * sets it back on both success and failure.
     */
    boolean loading = true;
    int pageSize = 20;
    int pageOffset = 0;
    /**
     * Row count of the last page received. It starts at pageSize so that the first reach of the
     * end does not read as the last page. For example, a page of 13 rows gives 13 < 20, so later
     * scrolls to the end show the no-more toast without querying; a full page of 20 lets the next
     * page be requested.
     */
    int lastLoadedCount = pageSize;

    /**
     * The buttons are disabled even when no query is sent, because one is already in flight and
     * its callback re-enables them. An unknown sort key adds no ordering, and a null key would
     * throw from the switch; sortKey is given a value before the first call.
     */
    private void loadFaces(String sortBy) {
        //防抖
        orderByIdButton.setEnabled(false);
        orderByBeautyButton.setEnabled(false);
        orderByAgeButton.setEnabled(false);
        orderByLikesButton.setEnabled(false);
        if (loading) {
            loading = false;
            AVQuery<AVObject> aiFaceQuery = new AVQuery<>("AiFace");
            // limit and skip together select one page: an offset of 40 with a size of 20 asks for
            // rows 41 to 60 in the chosen order.
            aiFaceQuery.limit(pageSize);
            aiFaceQuery.skip(pageOffset);
            aiFaceQuery.include("owner");
            // Only records marked public are listed.
            aiFaceQuery.whereEqualTo("isPublic", true);
            switch (sortBy) {
                case "orderByDscBeauty":
                    aiFaceQuery.orderByDescending("beauty");
                    break;
                case "orderByDscCreateAt":
                    aiFaceQuery.orderByDescending("createdAt");
                    break;
                case "orderByDscLikes":
                    aiFaceQuery.orderByDescending("likes");
                    break;
                case "orderByAscAge":
                    aiFaceQuery.orderByAscending("age");
                    break;
            }
            aiFaceQuery.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException e) {
                    if (e == null) {
                        // The page arrives in this callback, and lastLoadedCount feeds the
                        // end-of-list check in the scroll listener.
                        lastLoadedCount = list.size();
                        faces.addAll(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        e.printStackTrace();
                        // Steps back, so that the next scroll to the end asks for this page again.
                        pageOffset -= pageSize;
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    // Done on both paths so that a failed query does not leave loading false,
                    // which would block every later load.
                    loading = true;
                    orderByIdButton.setEnabled(true);
                    orderByBeautyButton.setEnabled(true);
                    orderByAgeButton.setEnabled(true);
                    orderByLikesButton.setEnabled(true);
                    swipeRefresh.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_face_wall,container,false);
        orderByIdButton = rootView.findViewById(R.id.order_by_id);
        orderByAgeButton = rootView.findViewById(R.id.order_by_age);
        orderByBeautyButton = rootView.findViewById(R.id.order_by_beauty);
        orderByLikesButton = rootView.findViewById(R.id.order_by_likes);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The offset is reset and the list cleared first, so the new first page replaces
                // the rows instead of being appended. While a page is still loading nothing is
                // cleared, and that page's end stops the spinner.
                if (loading) {
                    pageOffset = 0;
                    faces.clear();
                    adapter.notifyDataSetChanged();
                    loadFaces(sortKey);
                }
            }
        });
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // A grid with one span lays the rows out as a single column.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires only once scrolling stops with the last row in view, so a fling that ends
                // at the bottom asks for one page rather than one per scroll event.
                if (newState== RecyclerView.SCROLL_STATE_IDLE&&layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount()-1) {
                    if (lastLoadedCount < pageSize) {
                        Toast.makeText(getActivity(),"没有更多照片了哦",Toast.LENGTH_SHORT).show();
                    } else if (loading) {
                        // The offset moves forward before the query, so the callback appends the
                        // next page; while a page is still loading, the offset stays.
                        pageOffset += pageSize;
                        loadFaces(sortKey);
                    }
                }
            }
        });

        // Beauty is the starting order, which matches the button highlighted below.
        sortKey = "orderByDscBeauty";
        loadFaces(sortKey);

        // The chosen sort button gets flat_button and the other three get flat_button_unselected;
        // each click handler repeats this pattern for its own button.
        orderByIdButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.flat_button_unselected));
        orderByBeautyButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.flat_button));
        orderByAgeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.flat_button_unselected));
        orderByLikesButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.flat_button_unselected));
        adapter = new FaceWallAdapter(faces);
        recyclerView.setAdapter(adapter);
        // Each sort button follows the same steps: store the new key, go back to page one, halt
        // any fling, empty the list and load. loadFaces sends nothing if a query is already in
        // flight.
        orderByIdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortKey = "orderByDscCreateAt";
                pageOffset = 0;
                recyclerView.stopScroll();
                faces.clear();
                // Told at once, so a scroll before the page arrives binds no row that is gone.
                adapter.notifyDataSetChanged();
                loadFaces(sortKey);
                orderByIdButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.flat_button));
                orderByBeautyButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.flat_button_unselected));
                orderByAgeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.flat_button_unselected));
                orderByLikesButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.flat_button_unselected));

            }
        });
        orderByAgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortKey = "orderByAscAge";
                pageOffset = 0;
                recyclerView.stopScroll();
                faces.clear();
                adapter.notifyDataSetChanged();
                loadFaces(sortKey);
                orderByIdButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.flat_button_unselected));
                orderByBeautyButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.flat_button_unselected));
                orderByAgeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.flat_button));
                orderByLikesButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.flat_button_unselected));

            }
        });
        orderByBeautyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortKey = "orderByDscBeauty";
                pageOffset = 0;
                recyclerView.stopScroll();
                faces.clear();
                adapter.notifyDataSetChanged();
                loadFaces(sortKey);
                orderByIdButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.flat_button_unselected));
                orderByBeautyButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.flat_button));
                orderByAgeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.flat_button_unselected));
                orderByLikesButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.flat_button_unselected));

            }
        });
        orderByLikesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortKey = "orderByDscLikes";
                pageOffset = 0;
                recyclerView.stopScroll();
                faces.clear();
                adapter.notifyDataSetChanged();
                loadFaces(sortKey);
                orderByIdButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.flat_button_unselected));
                orderByBeautyButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.flat_button_unselected));
                orderByAgeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.flat_button_unselected));
                orderByLikesButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.flat_button));
            }
        });
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads only when the fragment is being shown and MainActivity.faceWallChanged is set,
        // then clears the flag so that later reveals leave the list as it is.
        if(hidden==false && MainActivity.faceWallChanged) {
            pageOffset=0;
            faces.clear();
            adapter.notifyDataSetChanged();
            loadFaces(sortKey);
            MainActivity.faceWallChanged=false;
        }
    }
}
