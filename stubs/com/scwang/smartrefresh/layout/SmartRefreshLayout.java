// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout): a
// layout around one scrolling content view; an upward drag released while the content is at its
// end asks the load-more listener (set with a(...), the project's name for setOnLoadMoreListener)
// to load more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.d.b_2;

public class SmartRefreshLayout extends FrameLayout implements j {

    private b_2 loadMoreListener;
    private float downY;

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(b_2 listener) {
        loadMoreListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && loadMoreListener != null) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            View content = getChildCount() > 0 ? getChildAt(0) : null;
            if (downY - ev.getY() > slop && (content == null || !content.canScrollVertically(1))) {
                loadMoreListener.onLoadMore(this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
