/*
 * Shows the room's members in a scrollable side panel and opens a detail overlay for the member
 * whose more icon is tapped. Callers get one shared dialog through getInstance. onCreateView
 * builds the list from RoomSession.memberList and wires the row click handler. onActivityCreated
 * then sizes and places the window, and onDestroy clears the shared instance so the next
 * getInstance call builds a fresh dialog.
 */
package com.zalnotra.ui.dialogFragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.classroomsdk.tools.ScreenScale;
import com.zalnotra.R;
import com.zalnotra.adapter.BaseRecyclerViewAdapter;
import com.zalnotra.adapter.LiveUserListAdapter;
import com.zalnotra.room.RoomSession;
import com.zalnotra.ui.view.LiveUserMoreLayoutView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.d.b_2;
import com.talkcloud.room.TKRoomManager;

public class LiveUserListDialog extends DialogFragment implements b_2  {

    private SmartRefreshLayout srlUserList;
    private RecyclerView rvUserList;
    private TextView tvTitle;
    private EditText etSearchUser;
    private TextView tvSearch;
    private ImageView ivClearSearch;

    /**
     * Declared volatile so a thread reading it outside the lock in getInstance sees a fully
     * constructed dialog.
     */
    private static volatile LiveUserListDialog mInstance;

    /**
     * Builds the dialog on first use. The second null check inside the lock stops two threads that
     * both saw null from each creating one.
     */
    public static LiveUserListDialog getInstance() {
        if (mInstance == null) {
            synchronized (LiveUserListDialog.class) {
                if (mInstance == null) {
                    mInstance = new LiveUserListDialog();
                }
            }
        }
        return mInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tk_fragment_live_user_list_dialog, container, false);
        // Scales the inflated view tree before any child is looked up or configured.
        ScreenScale.scaleView(rootView, LiveUserListDialog.class.getName());
        tvTitle = rootView.findViewById(R.id.tv_userlists);
        etSearchUser = rootView.findViewById(R.id.tk_et_userlist);
        ivClearSearch = rootView.findViewById(R.id.tk_iv_userlist_clear_search);
        tvSearch = rootView.findViewById(R.id.tv_userlist_search_commit);
        srlUserList = rootView.findViewById(R.id.tk_srl_user_list);
        rvUserList = rootView.findViewById(R.id.tk_rv_user_list);
        rvUserList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is handed RoomSession.memberList itself, and the click handler indexes that
        // same list by row position, so the two must describe the same rows.
        userListAdapter = new LiveUserListAdapter(getActivity(), RoomSession.memberList, R.layout.tk_layout_live_user_item);
        userListAdapter.setmLayoutIds(R.layout.tk_layout_live_user_type_item);
        // A new view means a new dialog window, which has no overlay yet.
        moreLayoutView = null;
        userListAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View v, int position) {
                if (v.getId()==R.id.iv_student_more) {
                    // The first tap adds a full-size overlay over the dialog
                    // content; later taps only show it again, so each dialog window gets one overlay.
                    if (moreLayoutView==null) {
                        Window window = getDialog().getWindow();
                        moreLayoutView = new LiveUserMoreLayoutView(getActivity());
                        window.addContentView(moreLayoutView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                    }else{
                        moreLayoutView.setVisibility(View.VISIBLE);
                    }
                    // Runs on every tap, whether the overlay was just created or only shown again,
                    // so it always shows the member at the tapped position.
                    moreLayoutView.setUser(RoomSession.memberList.get(position));
                }
            }
        });
        rvUserList.setAdapter(userListAdapter);
       // Registers this fragment with the refresh layout through the b_2 interface it implements.
       srlUserList.a(this);
        return rootView;
    }

    /**
     * Left empty, so a load-more request from the refresh layout changes nothing in the list.
     */
    @Override
    public void onLoadMore(j refreshLayout) {
    }

    private LiveUserListAdapter userListAdapter;
    private LiveUserMoreLayoutView moreLayoutView;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the dialog and its window exist and can be sized here.
        Window window = getDialog().getWindow();
        getDialog().setCanceledOnTouchOutside(true); // 外部点击取消
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        // A zero dim amount and the transparent background leave the content behind the panel
        // fully visible.
        lp.dimAmount =0f;
        // Takes 442/1024 of the screen width, e.g. 442 px on a 1024 px wide screen or 884 px on a
        // 2048 px one.
        lp.width = ScreenScale.getScreenWidth()*442/1024;
        // Integer division happens before the scaling. For example, width 1400 gives 1400/7=200,
        // then *3/4=150, then *0.5=75, so an 800 px tall screen gets a 725 px panel.
        lp.height = ScreenScale.getScreenHeight() - (int) (ScreenScale.getScreenWidth()/7*3/4*0.5);
        // Assigning flags replaces any flags already on the window. FLAG_NOT_TOUCH_MODAL lets
        // touches outside the panel reach the windows behind it; FLAG_WATCH_OUTSIDE_TOUCH still
        // tells the dialog of them, so it cancels on an outside touch.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        // Anchoring to the bottom-right corner puts the gap left by the shorter height at the top
        // of the screen.
        lp.gravity = Gravity.RIGHT|Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared instance is dropped, so it does not keep this fragment's views and activity.
        mInstance = null;
    }
}
