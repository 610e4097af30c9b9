/*
 * Adapts a data list to a RecyclerView, with every header view placed in one FrameLayout that
 * takes adapter position 0 when it exists. Subclasses give the view type, holder and binding of
 * data rows, while the final overrides here turn adapter positions into data positions by
 * subtracting the header count. addData and remove notify with that offset applied, and child
 * clicks of items reach the single listener through bindChildClick.
 */
package com.pelsavio.landedor_sdk.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter over a list of items with optional header views above them. Positions
 * given to the child click listener, getItem and remove are positions in the data list, so the
 * headers are not counted.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * A subclass view type equal to this value would be taken for the header row.
     */
    private static final int TYPE_HEADER = -1000;

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseAdapter adapter, View view, int position);
    }

    protected final List<T> mData;
    /**
     * One container holds all header views, so there is at most one header row however many
     * headers are added.
     */
    private FrameLayout mHeaderLayout;
    private OnItemChildClickListener mChildClickListener;

    protected BaseAdapter(List<T> data) {
        mData = data;
    }

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        // Out-of-range positions give null instead of throwing, e.g. getItem(-1) or
        // getItem(getData().size()).
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public int getHeaderLayoutCount() {
        return mHeaderLayout == null ? 0 : 1;
    }

    /**
     * Only the first call creates the container and notifies an insert at 0; later headers go into
     * the existing row with no notification.
     */
    public void addHeaderView(View header) {
        boolean added = mHeaderLayout == null;
        if (added) {
            mHeaderLayout = new FrameLayout(header.getContext());
            mHeaderLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mHeaderLayout.addView(header);
        if (added) {
            notifyItemInserted(0);
        }
    }

    public void addData(T item) {
        mData.add(item);
        // With a header and three items, adding a fourth notifies adapter position 3 + 1 = 4.
        notifyItemInserted(mData.size() - 1 + getHeaderLayoutCount());
    }

    public void remove(int position) {
        // Out-of-range positions are ignored without notification.
        if (position < 0 || position >= mData.size()) {
            return;
        }
        mData.remove(position);
        // Data position 2 under a header is adapter position 3.
        notifyItemRemoved(position + getHeaderLayoutCount());
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mChildClickListener = listener;
    }

    protected OnItemChildClickListener childListener() {
        return mChildClickListener;
    }

    /** Makes a child view of an item report its clicks to the child click listener. */
    protected void bindChildClick(final RecyclerView.ViewHolder holder, View child) {
        child.setOnClickListener(v -> {
            // The position is read at click time, so it stays right after rows above it change; an
            // unbound holder (-1) or the header gives a negative value and the click is dropped.
            int position = holder.getBindingAdapterPosition() - getHeaderLayoutCount();
            if (mChildClickListener != null && position >= 0) {
                mChildClickListener.onItemChildClick(BaseAdapter.this, v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size() + getHeaderLayoutCount();
    }

    @Override
    public final int getItemViewType(int position) {
        if (position < getHeaderLayoutCount()) {
            return TYPE_HEADER;
        }
        return getDataViewType(position - getHeaderLayoutCount());
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // A view can have only one parent, so if the container is still attached it is
            // detached before a new holder wraps it.
            if (mHeaderLayout.getParent() instanceof ViewGroup) {
                ((ViewGroup) mHeaderLayout.getParent()).removeView(mHeaderLayout);
            }
            return new RecyclerView.ViewHolder(mHeaderLayout) { };
        }
        return onCreateDataHolder(parent, viewType);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The header row needs no binding; its content is the views added through addHeaderView.
        if (position >= getHeaderLayoutCount()) {
            onBindData(holder, mData.get(position - getHeaderLayoutCount()));
        }
    }

    /**
     * Takes the data position, with the header already subtracted.
     */
    protected abstract int getDataViewType(int dataPosition);

    protected abstract RecyclerView.ViewHolder onCreateDataHolder(ViewGroup parent, int viewType);

    protected abstract void onBindData(RecyclerView.ViewHolder holder, T item);
}
