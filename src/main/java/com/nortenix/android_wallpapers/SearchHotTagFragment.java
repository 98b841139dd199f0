/*
 * Shows popular search tags as a grid of name-and-icon cells and passes a tapped tag's name to
 * SearchActivity.search. The adapter and the tag list are created in onCreate and outlive the
 * view, while onCreateView only builds the RecyclerView around them. The fragment listens to the
 * hot-tag request sent in onCreate and refreshes the list when the response arrives.
 * HotTagViewHolder is public and static, so FeaturedAdapter can reuse it.
 */
package com.nortenix.android_wallpapers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.nortenix.android_wallpapers.network.ImageCache;
import com.nortenix.android_wallpapers.network.NetworkRequest;
import com.nortenix.android_wallpapers.network.SearchHotTagBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The hot tags of SearchActivity; a tapped tag is searched.
 */
public class SearchHotTagFragment extends Fragment
        implements NetworkRequest.NetworkRequestListener<SearchHotTagBean> {
    private static final String TAG = "SearchHotTagFragment";

    /**
     * Filled only by onResponse; the adapter and the click handler read it by position, so it must
     * change only together with a notify call.
     */
    private final List<SearchHotTagBean.DataBean> mTags = new ArrayList<>();
    private RecyclerView.Adapter<HotTagViewHolder> mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ImageLoader loader = new ImageLoader(TICKApplication.mRequestQueue, new ImageCache(true));
        mAdapter = new RecyclerView.Adapter<HotTagViewHolder>() {
            @Override
            public HotTagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new HotTagViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.universal_hot_tag_item, parent, false));
            }

            @Override
            public void onBindViewHolder(HotTagViewHolder holder, int position) {
                SearchHotTagBean.DataBean tag = mTags.get(position);
                holder.bind(tag.getName(), tag.getIcon(), loader);
            }

            @Override
            public int getItemCount() {
                return mTags.size();
            }
        };
        // Sent once per fragment instance, not once per view. A response that arrives before the
        // view exists still lands in mTags and shows once the adapter is attached.
        NetworkRequest.hotAndRecommendedRequest(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root of fragment_featured must be a RecyclerView for this cast; the column count
        // comes from a resource, so it can differ by configuration.
        RecyclerView view = (RecyclerView) inflater.inflate(R.layout.fragment_featured, container, false);
        view.setLayoutManager(new GridLayoutManager(getContext(),
                getResources().getInteger(R.integer.wall_splash_columns)));
        view.setAdapter(mAdapter);
        ItemClickSupport.addTo(view).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            // The cast assumes the fragment is hosted by SearchActivity; ItemClickSupport has
            // already ruled out NO_POSITION for the position.
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                ((SearchActivity) getActivity()).search(mTags.get(position).getName());
            }
        });
        return view;
    }

    @Override
    public void onResponse(SearchHotTagBean response) {
        if (response.getData() != null) {
            mTags.clear();
            mTags.addAll(response.getData());
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (null != error) {
            error.printStackTrace();
            Log.e(TAG, "Hot tags request error!");
        }
    }

    /**
     * One universal_hot_tag_item: a name over its icon.
     */
    public static class HotTagViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public ImageView imageView;

        public HotTagViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.hot_tag_text);
            imageView = (ImageView) itemView.findViewById(R.id.hot_tag_image);
        }

        void bind(String name, String icon, ImageLoader loader) {
            textView.setText(name);
            // The same placeholder serves while loading and as the error image, so an icon that
            // fails to load leaves the placeholder in place.
            loader.get(icon, ImageLoader.getImageListener(imageView, R.drawable.default_load_2,
                    R.drawable.default_load_2));
        }
    }
}
