/*
 * Shows the server's featured catalog names in a vertical RecyclerView. onCreate empties the
 * static list, builds the adapter over it and sends the request; onResponse appends the catalogs
 * and announces the inserted range. Tapping a row opens ThumbnailActivity with the catalog name
 * and the FEATURED type.
 */
package com.nortenix.android_wallpapers;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.nortenix.android_wallpapers.network.CatalogBean;
import com.nortenix.android_wallpapers.network.NetworkRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 精选集Fragment，数据来源从服务器获取
 */

public class FeaturedFragment extends Fragment
        implements NetworkRequest.NetworkRequestListener<CatalogBean> {
    private static final String TAG = "FeaturedFragment";

    /**
     * Static, so it is shared across instances; onCreate empties it before the adapter and the
     * request are made.
     */
    private static final List<CatalogBean.Catalog> mCatalogList = new ArrayList<>();
    private RecyclerView rvCatalog;
    private FeaturedAdapter mAdapter;
    private ActionBar mActionBar;

    public FeaturedFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!mCatalogList.isEmpty()) {
            mCatalogList.clear();
        }
        // The adapter exists before the request goes out, so onResponse can notify it even when
        // the view has not been created yet.
        mAdapter = new FeaturedAdapter(mCatalogList);
        NetworkRequest.featuredCatalogBeanRequest(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_featured, container, false);
        rvCatalog = (RecyclerView) view.findViewById(R.id.recyclerview);
        rvCatalog.setAdapter(mAdapter);
        rvCatalog.setLayoutManager(new LinearLayoutManager(getContext()));
        rvCatalog.setHasFixedSize(true);
        //点击Item
        ItemClickSupport.addTo(rvCatalog).setOnItemClickListener(
                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        // There is no header, so the click position indexes mCatalogList directly.
                        String title = mCatalogList.get(position).getName();
                        Intent intent = new Intent(getContext(), ThumbnailActivity.class);
                        intent.putExtra("TITLE_TAG", title);
                        intent.putExtra("FRAGMENT_TYPE",
                                NetworkRequest.RequestType.FEATURED.name());
                        startActivity(intent);
                    }
                }
        );
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires the host activity to be MainActivity; any other host throws ClassCastException
        // here.
        mActionBar = ((MainActivity)getActivity()).getSupportActionBar();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != mActionBar) {
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (null != error) {
            error.printStackTrace();
            Log.e(TAG, "Featured fragment request error!");
        }
    }

    @Override
    public void onResponse(CatalogBean response) {
        List<CatalogBean.Catalog> tmpList = response.getCatalog();
        if (!tmpList.isEmpty()) {
            // Read before addAll: with 5 catalogs shown and 4 received, positions 5 to 8 are
            // announced as inserted.
            int curSize = mAdapter.getItemCount();
            mCatalogList.addAll(tmpList);
            mAdapter.notifyItemRangeInserted(curSize, tmpList.size());
        }
    }
}
