/*
 * Builds the overlay in code: a frame in the mask color holding a centred vertical panel of three
 * text lines, which setUser fills with one member's name, role and peer id. The role text comes
 * from LiveUserListAdapter.roleName, so the list and this overlay name roles alike.
 */
package com.zalnotra.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talkcloud.room.RoomUser;
import com.zalnotra.R;
import com.zalnotra.adapter.LiveUserListAdapter;

/**
 * Full-size overlay with one member's details (name, role, peer id). A tap anywhere hides it.
 */
public class LiveUserMoreLayoutView extends FrameLayout {

    private final TextView tvName;
    private final TextView tvRole;
    private final TextView tvPeerId;

    public LiveUserMoreLayoutView(Context context) {
        super(context);
        setBackgroundColor(context.getResources().getColor(R.color.tk_user_more_mask));
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(context.getResources().getColor(R.color.tk_user_more_panel));
        // 16 dp in pixels, truncated; e.g. density 2.75 gives 44 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        panel.setPadding(padding, padding, padding, padding);
        tvName = line(context, panel);
        tvRole = line(context, panel);
        tvPeerId = line(context, panel);
        // WRAP_CONTENT with CENTER gravity keeps the panel at its text's size in the middle of the
        // frame.
        addView(panel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The panel has no click listener, so taps on it also reach this frame and hide the
        // overlay.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides; showing the overlay again is up to the caller.
                setVisibility(GONE);
            }
        });
    }

    /**
     * Each line fills a string resource with its value as the format argument.
     */
    public void setUser(RoomUser user) {
        Context context = getContext();
        tvName.setText(context.getString(R.string.tk_user_more_name, user.getNickName()));
        tvRole.setText(context.getString(R.string.tk_user_more_role, LiveUserListAdapter.roleName(context, user.getRole())));
        tvPeerId.setText(context.getString(R.string.tk_user_more_id, user.getPeerId()));
    }

    /**
     * Appends a styled line to the bottom of panel, so lines appear in call order: name, role,
     * peer id.
     */
    private static TextView line(Context context, LinearLayout panel) {
        TextView text = new TextView(context);
        text.setTextColor(context.getResources().getColor(R.color.tk_user_list_text));
        // setTextSize(float) takes sp, so the size follows the user's font scale.
        text.setTextSize(16);
        panel.addView(text);
        return text;
    }
}
