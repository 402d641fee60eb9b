/*
 * Subclasses fill a row in convert; onCreateViewHolder inflates the layout given by
 * getLayoutId(viewType), and onBindViewHolder passes convert the item and position of the row. The
 * list is kept as passed, so changes to it show once the caller notifies the adapter.
 */
package com.zalnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Adapter over a list with one row layout (subclasses may pick another per view type). Views that
 * a subclass registers with setItemClick report taps to the OnItemClickListener with the row's
 * holder, the tapped view and the row's position.
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder holder, View v, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * findViewById runs on every call; the result is cast to the caller's target type, so a
         * wrong id gives null and a wrong type fails only when used.
         */
        public <V extends View> V getView(int id) {
            return itemView.findViewById(id);
        }
    }

    protected final Context mContext;
    protected final List<T> mData;
    protected final int mLayoutId;
    /**
     * Read at tap time, so a listener set after rows are bound still gets their taps.
     */
    private OnItemClickListener onItemClickListener;

    public BaseRecyclerViewAdapter(Context context, List<T> data, int layoutId) {
        mContext = context;
        mData = data;
        mLayoutId = layoutId;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * Override to choose a layout per view type; by default every type uses the constructor's
     * layout.
     */
    protected int getLayoutId(int viewType) {
        return mLayoutId;
    }

    protected abstract void convert(ViewHolder holder, T item, int position);

    /**
     * Replaces any earlier click listener on view; call it from convert, as each bind may be a
     * reused holder.
     */
    protected void setItemClick(final ViewHolder holder, View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at tap time, so it follows moves since binding; it is
                    // NO_POSITION (-1) while the row is being removed.
                    onItemClickListener.onItemClick(holder, v, holder.getAdapterPosition());
                }
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent still
        // supplies the layout params.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        convert(holder, mData.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never asked for a row.
        return mData == null ? 0 : mData.size();
    }
}
