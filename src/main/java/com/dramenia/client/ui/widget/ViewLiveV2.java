/*
 * Shows one live video tile whose layout is fixed at construction by the viewLiveType attribute.
 * Mode 1 inflates the large layout, which holds only a video surface; other values inflate the
 * small layout with a name label, mic icon, placeholders and a foreground image. Rendering uses a
 * TextureView on Lollipop and later, optionally with rounded corners, and a SurfaceView on earlier
 * releases; getContentView returns whichever one was made visible. In mode 1, measuring fits the
 * tile to the design video ratio and records the first margin and width in shared config.
 */
package com.dramenia.client.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramenia.base.config.SharedConfigKt;
import com.dramenia.client.R;
import com.dramenia.client.config.Constant;
import com.dramenia.client.utils.DensityUtils;

/**
 * 老视频小窗 和新视频视频大窗的区分{@link #layoutMode}
 */
public class ViewLiveV2 extends BaseViewLive {

    private ImageView audioIcon;
    private TextView nameView;
    private RelativeLayout teacherDefaultLayout;//老视频 老师无视频默认状态
    private RelativeLayout studentDefaultLayout;//老视频 学生无视频默认状态
    private ImageView foregroundImage;//前景图

    private View rootView;

    private final int defaultMode = 0;//老视频小窗
    private final int altMode = 1;//新视频大窗

    /**
     * Set only in the constructor; initView and onMeasure both branch on it, so changing it later
     * would put the inflated layout and the measuring out of step.
     */
    private int layoutMode = defaultMode;//默认老视频小窗模式
    private int cornerRadius = 0;//视频圆角半径

    public ViewLiveV2(Context context) {
        this(context, null);
    }

    public ViewLiveV2(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public ViewLiveV2(Context context, AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(
                attrs,
                R.styleable.ViewLive,
                defStyleAttr,
                0);
        // The radius is read as a plain int and later treated as dp.
        this.layoutMode = ta.getInt(R.styleable.ViewLive_viewLiveType,defaultMode);
        this.cornerRadius = ta.getInt(R.styleable.ViewLive_viewLiveRadius,0);
        ta.recycle();
        initView(context);
     }

    private void initView(Context context) {
        // The large layout sets none of the name, mic or placeholder fields, so they stay null in
        // mode 1.
        if (layoutMode == altMode) {
            rootView = LayoutInflater.from(context).inflate(R.layout.view_live_big,this);
        } else {
            rootView = LayoutInflater.from(context).inflate(R.layout.view_live,this);
            nameView = rootView.findViewById(R.id.tv_name);
            teacherDefaultLayout = rootView.findViewById(R.id.rl_teacher_default);
            studentDefaultLayout = rootView.findViewById(R.id.rl_stu_default);
            audioIcon = rootView.findViewById(R.id.iv_audio);
            foregroundImage = rootView.findViewById(R.id.iv_fg);
            nameView.setBackgroundResource(R.drawable.classin_right_name_bg);
            // Mode 0 hides the foreground image; any other value that is not 1 keeps it visible
            // and, below Lollipop, gives it a background.
            if (layoutMode == defaultMode) {
                if (foregroundImage != null) foregroundImage.setVisibility(View.GONE);
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    setForegroundBackground();
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textureView = rootView.findViewById(R.id.textureView);
            textureView.setVisibility(View.VISIBLE);
            if (cornerRadius > 0) {
                textureView.setOutlineProvider(new RoundOutlineProvider(DensityUtils.dp2px(context,cornerRadius)));
                textureView.setClipToOutline(true);
            }
        } else {
            surfaceView = rootView.findViewById(R.id.surfaceView);
            surfaceView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = widthMeasureSpec;
        int h = heightMeasureSpec;
        // Letterboxes the tile. If the offered box is wider than the video ratio, the width is cut
        // to height times ratio; otherwise the height is cut to width divided by ratio. For
        // example, were the ratio 2, a 1000x400 box gives a width of 800, stores a margin of 100
        // and records a width of 800.
        if (layoutMode == altMode) {
            float realWidth = MeasureSpec.getSize(w);
            final float realHeight = MeasureSpec.getSize(h);
            // A zero height makes this ratio infinite and picks the width branch; zero by zero
            // gives NaN, which fails the comparison and falls to the height branch.
            float baseRatio = realWidth / realHeight;
            float videoRatio = Constant.DESIGN_VIDEO_RADIO;
            if (baseRatio > videoRatio) {
                final float figureWidth = realHeight * videoRatio;
                w = MeasureSpec.makeMeasureSpec((int) figureWidth,MeasureSpec.EXACTLY);
                int marginRight = SharedConfigKt.getInt("ENTRANCE_TEST_MARGIN_RIGHT",-1);
                // Written only while the key still holds the -1 sentinel, so the first measurement
                // wins and later sizes are not recorded; the int cast applies to the difference
                // before halving.
                if (marginRight == -1) SharedConfigKt.setInt("ENTRANCE_TEST_MARGIN_RIGHT",(int) (realWidth - figureWidth) / 2);
                realWidth = figureWidth;
            } else {
                final float figureHeight = realWidth / videoRatio;
                h = MeasureSpec.makeMeasureSpec((int) figureHeight,MeasureSpec.EXACTLY);
                int marginTop = SharedConfigKt.getInt("ENTRANCE_TEST_MARGIN_TOP",-1);
                if (marginTop == -1) SharedConfigKt.setInt("ENTRANCE_TEST_MARGIN_TOP",(int) (realHeight - figureHeight) / 2);
            }
            // Records the fitted width in the wide case and the full offered width otherwise,
            // again only on the first pass.
            if (SharedConfigKt.getInt("ONLINE_BIG_VIEW_WIDTH",-1) == -1) SharedConfigKt.setInt("ONLINE_BIG_VIEW_WIDTH",(int) (realWidth));
        }
        super.onMeasure(w, h);
    }

    /**
     * True when streamId is null or empty; the text of the name label is not consulted.
     */
    public boolean isNameEmpty() {
        return TextUtils.isEmpty(streamId);
    }

    /**
     * The dash goes through setShowName, so it only lands where a name label exists; clearing
     * streamId afterwards makes isNameEmpty return true.
     */
    public void reset() {
        setShowName("-");
        setVisibility(View.GONE);
        streamId = null;
    }

    public void setForegroundBackground() {
        if (foregroundImage != null) foregroundImage.setBackgroundResource(R.drawable.classin_textview_bg2_low);
    }

    public void setStuDefaultVisibility(int visibility) {
        if (studentDefaultLayout != null) studentDefaultLayout.setVisibility(visibility);
    }

    public void setTeacherDefaultVisibility(int visibility) {
        if (teacherDefaultLayout != null) teacherDefaultLayout.setVisibility(visibility);
    }

    @Override
    public Object getContentView() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? textureView : surfaceView;
    }

    @Override
    public void setStreamID(String streamID) {
        streamId = streamID;
    }

    @Override
    public String getStreamID() {
        return streamId;
    }

    @Override
    public void setShowName(String name) {
        // Null or empty names are ignored and leave the previous text in place.
        if (nameView != null && name != null && !name.isEmpty()) nameView.setText(name);
    }

    @Override
    public String getShowName() {
        // Falls back to a dash when the layout has no name label or the views were released.
        if (nameView != null) return nameView.getText().toString();
        return "-";
    }

    /**
     * Any call makes the icon visible; Constant.MIC_CLOSE picks the disabled image and every other
     * state picks the enabled one.
     */
    public void setMicState(int state) {
        if (audioIcon != null) {
            audioIcon.setVisibility(View.VISIBLE);
            if (state == Constant.MIC_CLOSE) {
                audioIcon.setImageResource(R.mipmap.class_microphone_disable);
            } else {
                audioIcon.setImageResource(R.mipmap.class_microphone);
            }
        }
    }

    /**
     * Drops the view references; afterwards the null-guarded setters do nothing and getContentView
     * returns null.
     */
    public void releaseViews() {
        surfaceView = null;
        textureView = null;
        rootView = null;
        audioIcon = null;
        nameView = null;
        teacherDefaultLayout = null;
        studentDefaultLayout = null;
        foregroundImage = null;
    }
}
