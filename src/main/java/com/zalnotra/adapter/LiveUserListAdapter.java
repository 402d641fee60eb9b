package com.zalnotra.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.classroomsdk.tools.ScreenScale;

import com.talkcloud.room.RoomUser;
import com.zalnotra.R;

import java.util.List;

/**
 * Members of the room, one row each (name and a "more" button). The first member of each role
 * uses the type layout set with setmLayoutIds, which adds a heading with the role's name above
 * the row.
 */
public class LiveUserListAdapter extends BaseRecyclerViewAdapter<RoomUser> {

    private static final int TYPE_USER = 0;
    private static final int TYPE_HEADING = 1;

    private int mTypeLayoutId;

    public LiveUserListAdapter(Context context, List<RoomUser> data, int itemLayoutId) {
        super(context, data, itemLayoutId);
    }

    public void setmLayoutIds(int layoutId) {
        mTypeLayoutId = layoutId;
    }

    @Override
    public int getItemViewType(int position) {
        if (mTypeLayoutId != 0 && (position == 0 || mData.get(position).getRole() != mData.get(position - 1).getRole())) {
            return TYPE_HEADING;
        }
        return TYPE_USER;
    }

    @Override
    protected int getLayoutId(int viewType) {
        return viewType == TYPE_HEADING ? mTypeLayoutId : mLayoutId;
    }

    /** Rows are laid out in px of the 1024 px wide design, like the dialog that shows them. */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        ScreenScale.scaleView(holder.itemView, LiveUserListAdapter.class.getName());
        return holder;
    }

    @Override
    protected void convert(ViewHolder holder, RoomUser user, int position) {
        if (holder.getItemViewType() == TYPE_HEADING) {
            ((TextView) holder.getView(R.id.tv_user_type)).setText(roleName(mContext, user.getRole()));
        }
        ((TextView) holder.getView(R.id.tv_user_name)).setText(user.getNickName());
        setItemClick(holder, holder.getView(R.id.iv_student_more));
    }

    /** TalkCloud roles: 0 teacher, 1 assistant, 2 student, others shown as "other". */
    public static String roleName(Context context, int role) {
        switch (role) {
            case 0:
                return context.getString(R.string.tk_role_teacher);
            case 1:
                return context.getString(R.string.tk_role_assistant);
            case 2:
                return context.getString(R.string.tk_role_student);
            default:
                return context.getString(R.string.tk_role_other);
        }
    }
}
