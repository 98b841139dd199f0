/*
 * Turns taps on RecyclerView children into position-based callbacks. On creation it registers
 * itself for child attach events and gives every child that attaches a click listener. On a tap it
 * converts the tapped view to its adapter position before calling the listener set through the
 * chainable setter.
 */
package com.nortenix.android_wallpapers;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Reports a tap on an item view of a RecyclerView with the item's adapter position.
 */
public class ItemClickSupport implements RecyclerView.OnChildAttachStateChangeListener,
        View.OnClickListener {
    private final RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;

    private ItemClickSupport(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        recyclerView.addOnChildAttachStateChangeListener(this);
    }

    public static ItemClickSupport addTo(RecyclerView view) {
        return new ItemClickSupport(view);
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
        view.setOnClickListener(this);
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
    }

    @Override
    public void onClick(View v) {
        // NO_POSITION comes back when the view no longer stands for an item, for example while a
        // data change waits for layout; such taps are dropped, as are taps made before a listener
        // is set.
        int position = mRecyclerView.getChildAdapterPosition(v);
        if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
            mOnItemClickListener.onItemClicked(mRecyclerView, position, v);
        }
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }
}
