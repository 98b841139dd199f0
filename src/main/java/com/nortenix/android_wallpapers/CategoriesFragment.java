/*
 * Lists category names from the server in a ListView below a non-selectable header, and
 * recommended entries in a horizontal RecyclerView. onCreate sends the request through
 * NetworkRequest with this fragment as listener. onResponse appends into the two static lists and
 * notifies the adapter that reads each one, so views built in onCreateView show later data without
 * being rebuilt. A tap on a category, a recommended entry or a color button always ends the same
 * way: an Intent to ThumbnailActivity carrying TITLE_TAG and FRAGMENT_TYPE. Color buttons also add
 * a hex color string as FRAGMENT_CATEGORIES_EXTRA_INFO.
 */
package com.nortenix.android_wallpapers;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.nortenix.android_wallpapers.network.CategoriesBean;
import com.nortenix.android_wallpapers.network.ImageCache;
import com.nortenix.android_wallpapers.network.NetworkRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部分类Fragment，数据来源从服务器获取
 */

public class CategoriesFragment extends Fragment
        implements NetworkRequest.NetworkRequestListener<CategoriesBean> {
    /**
     * Log tag used when the categories request fails.
     */
    private static final String TAG = "CategoriesFragment";

    /**
     * Both lists are static, so they are shared by every instance and outlive the fragment.
     * onCreate empties both so a new instance does not append to items left by an earlier one.
     */
    private static final List<String> mData = new ArrayList<>();
    private static final List<CategoriesBean.Recommend> mRecommendedData = new ArrayList<>();
    /**
     * Created in onCreateView; onResponse checks it for null because the response may arrive
     * before the view exists.
     */
    private CategoryAdapter mAdapter;
    /**
     * Also created in onCreateView, and read by onResponse when recommended entries arrive.
     */
    private RecommendedAdapter mRecommendedAdapter;
    private ListView mListView;
    private RecyclerView mRecommendedList;

    public CategoriesFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The request is sent first and the lists are emptied after it; onResponse appends to
        // these lists, so its results are kept only if they arrive after this clear.
        super.onCreate(savedInstanceState);

        NetworkRequest.categoriesBeanRequest(this);
        if (!mData.isEmpty()) {
            mData.clear();
        }
        mRecommendedData.clear();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating against container without attaching still gives the root view layout params
        // from that container, and those params are read just below to size the header.
        View view = inflater.inflate(R.layout.fragment_categories, container, false);

        mListView = (ListView) view.findViewById(R.id.category_listView);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        View headerView = inflater.inflate(R.layout.fragment_categories_list_header,
                container, false);
        // ListView lays out header and row views with AbsListView.LayoutParams, so the header's
        // params are rebuilt as that type, copying width and height from the fragment root's
        // params.
        headerView.setLayoutParams(new AbsListView.LayoutParams(params.width, params.height));
        // Passing false for selectable keeps the header from firing item clicks, but it still
        // takes position 0, so each category row sits one position higher than its index in mData.
        mListView.addHeaderView(headerView, null, false);

        // The adapter wraps mData itself, so names appended in onResponse appear after
        // notifyDataSetChanged.
        mAdapter = new CategoryAdapter(getContext(), mData);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: the first category sits at list position 1 and maps to mData index 0.
                String title = mData.get(position - 1);
                Intent intent = new Intent(getContext(), ThumbnailActivity.class);
                intent.putExtra("TITLE_TAG", title);
                intent.putExtra("FRAGMENT_TYPE",
                        NetworkRequest.RequestType.CATEGORIES.name());
                startActivity(intent);
            }
        });

        // Built here, once the fragment is attached, because its field initializers call
        // getResources; it reads mRecommendedData directly.
        mRecommendedAdapter = new RecommendedAdapter();
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        mRecommendedList = (RecyclerView) view.findViewById(R.id.categories_item_recommended);
        mRecommendedList.setAdapter(mRecommendedAdapter);
        // Fixed size tells the RecyclerView that changes to its contents do not change its own
        // size, so inserted items do not relayout the list itself.
        mRecommendedList.setHasFixedSize(true);
        mRecommendedList.setLayoutManager(layoutManager);
        ItemClickSupport.addTo(mRecommendedList)
                .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        // This RecyclerView has no header, so the position indexes
                        // mRecommendedData as is; recommended entries open with the FEATURED type
                        // rather than CATEGORIES.
                        String title = mRecommendedData.get(position).getName();
                        Intent intent = new Intent(getContext(), ThumbnailActivity.class);
                        intent.putExtra("TITLE_TAG", title);
                        intent.putExtra("FRAGMENT_TYPE",
                                NetworkRequest.RequestType.FEATURED.name());
                        startActivity(intent);
                    }
                });

        return view;
    }

    @TargetApi(23)
    public void onColorButtonClicked(View view) {
        Button button = (Button) view;
        // An empty info marks that a color was resolved; only the default case fills it, and that
        // stops the hex encoding below.
        String info = "";
        int colorId;
        switch (button.getId()) {
            case R.id.button_red:
                colorId = ContextCompat.getColor(getContext(),
                        R.color.categories_image_button_color_red);
                break;
            case R.id.button_gray:
                colorId = ContextCompat.getColor(getContext(),
                        R.color.categories_image_button_color_gray);
                break;
            case R.id.button_blue:
                colorId = ContextCompat.getColor(getContext(),
                        R.color.categories_image_button_color_blue);
                break;
            case R.id.button_purple:
                colorId = ContextCompat.getColor(getContext(),
                        R.color.categories_image_button_color_purple);
                break;
            case R.id.button_yellow:
                colorId = ContextCompat.getColor(getContext(),
                        R.color.categories_image_button_color_yellow);
                break;
            case R.id.button_green:
                colorId = ContextCompat.getColor(getContext(),
                        R.color.categories_image_button_color_green);
                break;
            case R.id.button_orange:
                colorId = ContextCompat.getColor(getContext(),
                        R.color.categories_image_button_color_orange);
                break;
            case R.id.button_pink:
                colorId = ContextCompat.getColor(getContext(),
                        R.color.categories_image_button_color_pink);
                break;
            case R.id.button_sky:
                colorId = ContextCompat.getColor(getContext(),
                        R.color.categories_image_button_color_sky);
                break;
            case R.id.button_black:
                colorId = ContextCompat.getColor(getContext(),
                        R.color.categories_image_button_color_black);
                break;
            case R.id.button_white:
                colorId = ContextCompat.getColor(getContext(),
                        R.color.categories_image_button_color_white);
                break;
            default:
                info = "COLOR_PLACE_HOLDER";
                colorId = 0;
                break;
        }
        if (info.isEmpty()) {
            // Example: a resolved color 0xFFFF8000 becomes "ff8000", with no 0x prefix.
            info = toHexEncoding(colorId, false);
        }
        Intent intent = new Intent(getContext(), ThumbnailActivity.class);
        // getText returns a CharSequence, so the title extra is stored as that type, not
        // necessarily as a String.
        intent.putExtra("TITLE_TAG", button.getText());
        intent.putExtra("FRAGMENT_TYPE",
                NetworkRequest.RequestType.CATEGORIES.name());
        intent.putExtra("FRAGMENT_CATEGORIES_EXTRA_INFO", info);
        startActivity(intent);
    }

    /**
     * Builds an RRGGBB string from a packed ARGB int and drops the alpha. Integer.toHexString
     * gives lowercase digits without leading zeros, so each one-digit channel is padded:
     * 0xFF0A0B0C gives "0a0b0c", or "0x0a0b0c" with prefix set.
     */
    public static String toHexEncoding(int color, boolean prefix) {
        StringBuilder s = new StringBuilder();
        String R, G, B;
        R = Integer.toHexString(Color.red(color));
        G = Integer.toHexString(Color.green(color));
        B = Integer.toHexString(Color.blue(color));
        if (R.length() == 1) {
            R = "0" + R;
        }
        if (G.length() == 1) {
            G = "0" + G;
        }
        if (B.length() == 1) {
            B = "0" + B;
        }
        if (prefix) {
            s.append("0x");
        }
        s.append(R);
        s.append(G);
        s.append(B);
        return s.toString();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Only logs; the lists stay as they were, so the views keep showing whatever they already
        // held.
        if (null != error) {
            error.printStackTrace();
            Log.e(TAG, "Categories fragment request error!");
        }
    }

    @Override
    public void onResponse(CategoriesBean response) {
        // Appends rather than replaces, so a second response adds its entries after the first. A
        // null or empty list is skipped one section at a time, so a response may fill only one of
        // the two views.
        List<CategoriesBean.Category> categoryList = response.getCategories();
        if (null != categoryList && !categoryList.isEmpty()) {
            for (CategoriesBean.Category item : categoryList) {
                mData.add(item.getName());
            }
            if (null != mAdapter) {
                mAdapter.notifyDataSetChanged();
            }
        }
        List<CategoriesBean.Recommend> recommendedList = response.getRecommended();
        if (null != recommendedList && !recommendedList.isEmpty()) {
            // Counted before addAll so the insert range starts at the old end: with 4 entries
            // shown and 3 received, positions 4 to 6 are announced as inserted.
            int curSize = mRecommendedAdapter.getItemCount();
            mRecommendedData.addAll(recommendedList);
            mRecommendedAdapter.notifyItemRangeInserted(curSize, recommendedList.size());
        }
    }

    /**
     * 分类列表Adapter
     */
    private class CategoryAdapter extends ArrayAdapter<String> {

        public CategoryAdapter(Context context, List<String> objects) {
            // Passes 0 as the layout resource because getView inflates its own row layout; the
            // list given is mData, so rows follow the static list as it grows.
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the ListView offers one, and inflates only otherwise.
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(
                        R.layout.fragment_categories_list_item, parent, false);
            }
            TextView textView = (TextView) view.findViewById(R.id.list_item_textview);
            textView.setText(getItem(position));
            return view;
        }
    }

    /**
     * "Recommended" 区域
     */
    private class RecommendedAdapter extends RecyclerView.Adapter<SearchHotTagFragment.HotTagViewHolder>{
        /**
         * Uses the application's request queue; each icon fetch in onBindViewHolder goes through
         * this loader and its cache.
         */
        private ImageLoader loader = new ImageLoader(TICKApplication.mRequestQueue,
                new ImageCache(true));
        /**
         * One fifth of the screen width, used as both the width and the height cap for decoded
         * icons: a screen 1080 pixels wide gives 216.
         */
        private final int maxImageWidth = getResources().getDisplayMetrics().widthPixels / 5;

        public RecommendedAdapter() {
        }

        @Override
        public SearchHotTagFragment.HotTagViewHolder onCreateViewHolder(ViewGroup parent,
                                                                        int viewType) {
            Context context = parent.getContext();
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.universal_hot_tag_item, parent, false);
            // Each cell is a 100dp square with 10dp side margins and 3dp top and bottom margins;
            // at density 2.0 that is 200 by 200 pixels with 20 and 6 pixel margins.
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                    getResources().getDisplayMetrics());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(px, px);
            int px_lr = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    getResources().getDisplayMetrics());
            int px_tb = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                    getResources().getDisplayMetrics());
            params.setMargins(px_lr, px_tb, px_lr, px_tb);
            view.setLayoutParams(params);
            // The holder type comes from SearchHotTagFragment; this adapter fills only its
            // textView and imageView.
            SearchHotTagFragment.HotTagViewHolder holder =
                    new SearchHotTagFragment.HotTagViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(SearchHotTagFragment.HotTagViewHolder holder, int position) {
            CategoriesBean.Recommend item = mRecommendedData.get(position);
            holder.textView.setTextAppearance(getContext(),
                    android.R.style.TextAppearance_DeviceDefault_Small);
            holder.textView.setText(item.getName());

            ImageView imageView = holder.imageView;
            // The same placeholder drawable is shown while loading and after a failed load.
            ImageLoader.ImageListener listener =
                    ImageLoader.getImageListener(imageView, R.drawable.default_load_2,
                            R.drawable.default_load_2);
            // The size caps and center-crop scaling let the loader decode a bitmap no larger than
            // the cell needs.
            loader.get(item.getIcon(), listener, maxImageWidth, maxImageWidth,
                    ImageView.ScaleType.CENTER_CROP);
        }

        @Override
        public int getItemCount() {
            return mRecommendedData.size();
        }


    }
}
