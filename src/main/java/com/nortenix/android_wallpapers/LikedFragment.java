/*
 * Shows the images the user liked as a grid built from files on disk. Each onResume first
 * reconciles the saved files with the liked metadata in TICKApplication through syncArray,
 * deleting files or dropping metadata that have no partner. It then rebuilds the adapter from the
 * remaining files, or shows a tip when none are left. A tap opens ImageActivity with the LIKED
 * type and the tapped position, and a floating button appears once the grid is scrolled past its
 * first rows and jumps back to the top.
 */
package com.nortenix.android_wallpapers;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.mikepenz.fastadapter_extensions.scroll.EndlessRecyclerOnScrollListener;
import com.nortenix.android_wallpapers.fastadapter.LikedImageItem;
import com.nortenix.android_wallpapers.image.ImageActivity;
import com.nortenix.android_wallpapers.image.ImageSaveHelper;
import com.nortenix.android_wallpapers.network.ImagesBean;
import com.nortenix.android_wallpapers.network.NetworkRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 收藏图片显示面板
 */

public class LikedFragment extends Fragment {
    private static final String TAG = "LikedFragment";

    private RecyclerView mRecyclerView;
    private TextView mTextView;
    private FastItemAdapter<LikedImageItem> fastAdapter;
    private FloatingActionButton floatingActionButton;
    /**
     * Null until the first onResume; syncArray replaces it with a fresh list from ImageSaveHelper
     * on each resume.
     */
    private List<File> mLikedImagesList = null;

    public LikedFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_thumbnail, container, false);
        mTextView = (TextView) view.findViewById(R.id.thumbnail_textview_tip);

        floatingActionButton = (FloatingActionButton) view.findViewById(R.id.floating_action_button);
        floatingActionButton.setVisibility(View.INVISIBLE);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled so that repeated taps do nothing until onScrolled shows the button
                // again, which also re-enables it.
                floatingActionButton.setEnabled(false);
                mRecyclerView.scrollToPosition(0);
            }
        });
        //重新设置ImageButton的位置
        int bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                getResources().getDisplayMetrics());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) floatingActionButton.getLayoutParams();
        // Sets the bottom margin to 50dp and keeps the other margins; at density 3.0 that is 150
        // pixels.
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, bottomMargin);
        //创建FastAdapter
        fastAdapter = new FastItemAdapter<>();
        fastAdapter.withOnClickListener(new FastAdapter.OnClickListener<LikedImageItem>() {
            @Override
            public boolean onClick(View v, IAdapter<LikedImageItem> adapter, LikedImageItem item,
                                   int position) {
                Intent intent = new Intent(getContext(), ImageActivity.class);
                intent.putExtra("KEY_FRAGMENT_TYPE",
                        NetworkRequest.RequestType.LIKED.name());
                // Passes the adapter position, not a file or an id, so the position identifies the
                // image only together with the LIKED type.
                intent.putExtra("KEY_IMAGE_POSITION", position);
                startActivity(intent);
                return true;
            }
        });
        // The grid column count comes from an integer resource, so it can differ per device
        // configuration.
        int n = getContext().getResources().getInteger(R.integer.wall_splash_columns);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv);
        mRecyclerView.setAdapter(fastAdapter);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), n));
        //滚动监听
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore(int currentPage) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Called first so that the listener's first-visible index reflects this scroll
                // before it is tested.
                super.onScrolled(recyclerView, dx, dy);
                // First-visible indexes 0 to 2 hide the button and 3 or more show it; the button
                // is enabled only on the change to visible.
                if (getFirstVisibleItem() < 3) {
                    if (floatingActionButton.getVisibility() != View.GONE) {
                        floatingActionButton.setVisibility(View.GONE);
                    }
                } else {
                    if (floatingActionButton.getVisibility() != View.VISIBLE) {
                        floatingActionButton.setVisibility(View.VISIBLE);
                        floatingActionButton.setEnabled(true);
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so likes added or removed while another screen was open appear on
        // return.
        syncArray();
        if (mLikedImagesList.isEmpty()) {
            mTextView.setVisibility(View.VISIBLE);
            fastAdapter.clear();
        } else {
            mTextView.setVisibility(View.GONE);
            // Items are numbered from 1 in file order: three files give items 1, 2 and 3.
            int idx = 1;
            List<LikedImageItem> temp = new ArrayList<>(mLikedImagesList.size());
            for (File f : mLikedImagesList) {
                LikedImageItem item = new LikedImageItem(idx++);
                item.withFile(f);
                temp.add(item);
            }
            // Replaces the whole list, so items from an earlier resume are not duplicated.
            fastAdapter.setNewList(temp);
        }
    }

    /**
     * Reconciles saved files with TICKApplication.mLikedImagesList. A file matches an image when
     * its name ends with "_<id>_like.jpg", as ImageSaveHelper names it, so id 1 matches neither
     * "…_12_like.jpg" nor the digits of the time stamp. No files: the metadata is cleared. Files
     * but no metadata: all files are deleted. Otherwise only images with a matching file are kept,
     * and files that match no image are deleted.
     */
    private void syncArray() {
        // The old list is emptied before a new one is fetched, and the fetched list becomes the
        // new field value.
        if (null != mLikedImagesList) {
            mLikedImagesList.clear();
        }
        mLikedImagesList = ImageSaveHelper.getInstance().getLikedList();
        // No saved files: any liked metadata is dropped, leaving both sides empty.
        if (mLikedImagesList.isEmpty()) {
            if (!TICKApplication.mLikedImagesList.isEmpty()) {
                TICKApplication.mLikedImagesList.clear();
            }
        } else {
            // Files but no metadata: every file is deleted, since none can be matched to an image.
            if (TICKApplication.mLikedImagesList.isEmpty()) {
                //清空
                for (File f : mLikedImagesList) {
                    f.delete();
                }
                mLikedImagesList.clear();
            } else {
                ArrayList<ImagesBean.Image> imageInfo;
                // The outer loop runs over the smaller side. Example: 2 files and 5 images walk
                // the files, keep at most 2 images and delete each file that matches none.
                if (mLikedImagesList.size() < TICKApplication.mLikedImagesList.size()) {
                    imageInfo = new ArrayList<>(mLikedImagesList.size());
                    for (File f : mLikedImagesList) {
                        boolean bFind = false;
                        final String filename = f.getName();
                        for (ImagesBean.Image img : TICKApplication.mLikedImagesList) {
                            //filename是收藏文件名，如果filename包含img的ID，
                            //那么就表示收藏的图片缓存存在，添加图片img信息
                            if (filename.endsWith("_" + img.getId() + "_like.jpg")) { //匹配到此图片文件
                                imageInfo.add(img);
                                bFind = true;
                                break;
                            }
                        }
                        if (!bFind) {
                            //删除多余的缓存文件
                            f.delete();
                        }
                    }
                } else {
                    // Here files are at least as many as images. Example: 4 files and 3 images,
                    // each image matching one file, put 3 files in temp; removeAll leaves 1 file
                    // in the list, and that file is deleted.
                    ArrayList<File> temp = new ArrayList<>(TICKApplication.mLikedImagesList.size());
                    imageInfo = new ArrayList<>(mLikedImagesList.size());
                    for (ImagesBean.Image item : TICKApplication.mLikedImagesList) {
                        for (File f : mLikedImagesList) {
                            final String filename = f.getName();
                            //item是收藏的图片信息，而filename是收藏文件名，
                            //如果filename包含item的ID，那么就表示收藏的图片缓存存在
                            if (filename.endsWith("_" + item.getId() + "_like.jpg")) { /* 已缓存收藏文件中匹配到此Item */
                                temp.add(f);
                                imageInfo.add(item);
                                break;
                            }
                        }
                    }
                    // removeAll returns false when temp is empty, so when no file matched any
                    // image, no file is deleted here.
                    if (mLikedImagesList.removeAll(temp)) { //删除没有用的图片缓存文件
                        //如果成功移除temp中的文件，那么开始在文件系统中删除这些不需要的图片文件
                        for (File f : mLikedImagesList) {
                            f.delete();
                        }
                    }
                }
                // Measured before the metadata is replaced: 5 images reduced to 2 matches gives
                // true, while equal sizes give false.
                boolean needUpdated = TICKApplication.mLikedImagesList.size() != imageInfo.size();
                TICKApplication.mLikedImagesList.clear();
                TICKApplication.mLikedImagesList.addAll(imageInfo);
                mLikedImagesList.clear();
                // Fetched again because files may have been deleted above; onResume builds the
                // grid from this list.
                mLikedImagesList = ImageSaveHelper.getInstance().getLikedList();
                //如果需要更新，那么就在后台重新缓存收藏信息
                if (needUpdated) {
                    // cacheLiked runs on a background thread, and only when the metadata changed
                    // size, which keeps that work off the main thread during onResume.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            TICKApplication.getInstance().cacheLiked();
                            return null;
                        }
                    }.execute();
                }
            }
        }

    }
}
