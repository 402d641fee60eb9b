/*
 * Draws one participant tile for audio and video, with its layout and size chosen by the
 * viewLiveType attribute read in the constructor. The ratio and big types inflate the big layout
 * and skip the name, mic and default views, so those fields stay null and the setters check for
 * that. The vip and normal types use their own layouts. The video target is a TextureView on API
 * 21 and above, optionally clipped to rounded corners, or a SurfaceView below that, and
 * getContentView returns it. A tile counts as free while its streamId is empty, and reset returns
 * it to that state.
 */
package com.dramenia.client.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramenia.base.config.SharedConfigKt;
import com.dramenia.client.R;
import com.dramenia.client.config.Constant;
import com.dramenia.client.util.FunctionsKt;
import com.dramenia.client.utils.DensityUtils;

/**
 * 音视频画面
 */
public class ViewLive extends BaseViewLive {

    private View rootView;
    private TextureView textureView;
    private SurfaceView surfaceView;
    private ImageView audioIcon;
    private TextView nameText;
    private ImageView foregroundIcon;
    /**
     * Values match the integers of the viewLiveType attribute; the default 0 selects the normal
     * layout.
     */
    private final int typeNormal = 0;
    private final int typeRatio = 1;
    private final int typeVip = 2;
    private final int typeBig = 3;
    /**
     * Equals the API level of LOLLIPOP and selects TextureView over SurfaceView.
     */
    private final int lollipopSdk = 21;
    private RelativeLayout teacherDefaultLayout;
    private RelativeLayout stuDefaultLayout;
    private boolean showTeacherDefault = false;
    // 画面类型，决定布局与宽高
    private int type = typeNormal;
    /**
     * A radius in dp, converted to pixels before clipping; 0 leaves the video unclipped.
     */
    private int cornerRadius = 0;

    public ViewLive(Context context) {
        this(context, null);
    }

    public ViewLive(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The attributes are read and recycled before initViews, because the layout choice depends
        // on type.
        TypedArray ty = context.obtainStyledAttributes(attrs, R.styleable.ViewLive, defStyleAttr, 0);
        type = ty.getInt(R.styleable.ViewLive_viewLiveType, typeNormal);
        showTeacherDefault = ty.getBoolean(R.styleable.ViewLive_viewLiveDefaultTeacher, false);
        cornerRadius = ty.getInt(R.styleable.ViewLive_viewLiveRadius, 0);
        ty.recycle();
        initViews(context);
    }

    public ViewLive(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 初始化布局
     */
    private void initViews(Context context) {
        // 根据type设置不同布局
        if (type == typeRatio || type == typeBig) {
            rootView = LayoutInflater.from(context).inflate(R.layout.view_live_big, this);
        } else {
            if (type == typeVip) {
                rootView = LayoutInflater.from(context).inflate(R.layout.view_live_vip, this);
            } else {
                rootView = LayoutInflater.from(context).inflate(R.layout.view_live, this);
            }

            // Only the vip and normal layouts are searched for these views; for the other types
            // they stay null.
            nameText = rootView.findViewById(R.id.tv_name);
            teacherDefaultLayout = rootView.findViewById(R.id.rl_teacher_default);
            stuDefaultLayout = rootView.findViewById(R.id.rl_stu_default);
            audioIcon = rootView.findViewById(R.id.iv_audio);

            if (type == typeVip) {
                if (showTeacherDefault) {
                    teacherDefaultLayout.setVisibility(VISIBLE);
                    stuDefaultLayout.setVisibility(GONE);
                } else {
                    teacherDefaultLayout.setVisibility(GONE);
                    stuDefaultLayout.setVisibility(VISIBLE);
                }
                nameText.setBackgroundResource(R.drawable.classin_right_vip_name_bg);
            } else {
                nameText.setBackgroundResource(R.drawable.classin_right_name_bg);
                // foregroundIcon may be absent from the layout, so each use of it checks for null.
                foregroundIcon = rootView.findViewById(R.id.iv_fg);
                if (type == typeNormal) {
                    if (foregroundIcon != null) {
                        foregroundIcon.setVisibility(GONE);
                    }
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        // 低版本系统使用替代背景
                        setOutlineBackground();
                    }
                }
            }
        }

        if (Build.VERSION.SDK_INT >= lollipopSdk) {
            // Rounded corners apply only to the TextureView path; SurfaceView is never clipped.
            textureView = rootView.findViewById(R.id.textureView);
            textureView.setVisibility(View.VISIBLE);
            if (cornerRadius > 0) {
                // 设置圆角
                textureView.setOutlineProvider(new RoundOutlineProvider(DensityUtils.dp2px(context, cornerRadius)));
                textureView.setClipToOutline(true);
            }
        } else {
            surfaceView = rootView.findViewById(R.id.surfaceView);
            surfaceView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (type == typeRatio) {// 教室特定宽高比
            float width = View.MeasureSpec.getSize(widthMeasureSpec);
            float height = View.MeasureSpec.getSize(heightMeasureSpec);
            // Example 2000x1000: ratio 2, width becomes 1777 and margin
            // (int)222.3/2 = 111.
            if (width / height > Constant.DESIGN_VIDEO_RADIO) {
                float temp = height * Constant.DESIGN_VIDEO_RADIO;// 等比缩放宽度
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) temp, View.MeasureSpec.EXACTLY);
                // 宽度缩放后记录水平方向留白
                if (SharedConfigKt.getInt("ENTRANCE_TEST_MARGIN_RIGHT", -1) == -1) {
                    SharedConfigKt.setInt("ENTRANCE_TEST_MARGIN_RIGHT", (int) (width - temp) / 2);
                }
                width = temp;
            } else {
                float temp = width / Constant.DESIGN_VIDEO_RADIO;
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) temp, View.MeasureSpec.EXACTLY);
                // 高度缩放后记录垂直方向留白
                if (SharedConfigKt.getInt("ENTRANCE_TEST_MARGIN_TOP", -1) == -1) {
                    SharedConfigKt.setInt("ENTRANCE_TEST_MARGIN_TOP", (int) (height - temp) / 2);
                }
            }
            // Width and margins are written only while they are still unset (-1), so the first
            // measurement persists and later sizes never overwrite it.
            if (SharedConfigKt.getInt("ONLINE_BIG_VIEW_WIDTH", -1) == -1) {
                SharedConfigKt.setInt("ONLINE_BIG_VIEW_WIDTH", (int) width);
            }
        } else if (type == typeVip) {// 教室特定宽高比
            // The size comes from the stored classroom height, or the device height if none is
            // stored; a height of 1000 gives 294 x 220.
            int vipHeight = SharedConfigKt.getInt("CLASSROOM_VIP_HEIGHT", FunctionsKt.getDeviceHeight());
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (vipHeight * 0.2944), View.MeasureSpec.EXACTLY);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (vipHeight * 0.2203F), View.MeasureSpec.EXACTLY);
        }
        // Other types measure with the specs unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public boolean isFree() {
        // Free means streamId is null or empty.
        return TextUtils.isEmpty(streamId);
    }


    /**
     * 清除会议室画面，重置布局状态，数据等
     */
    public void reset() {
        // "-" stands in for the name, the tile is hidden, and the stream id is cleared, which
        // makes isFree true.
        setShowName("-");
        setVisibility(View.GONE);
        streamId = null;
    }

    /**
     * Has an effect only when the layout contains the foreground icon.
     */
    public void setOutlineBackground() {
        if (foregroundIcon != null) {
            foregroundIcon.setBackgroundResource(R.drawable.classin_textview_bg2_low);
        }
    }

    public void setStuDefaultVisibility(int visibility) {
        if (stuDefaultLayout != null) {
            stuDefaultLayout.setVisibility(visibility);
        }
    }

    public void setTeacherDefaultVisibility(int visibility) {
        if (teacherDefaultLayout != null) {
            teacherDefaultLayout.setVisibility(visibility);
        }
    }

    @Override
    public Object getContentView() {
        if (Build.VERSION.SDK_INT >= lollipopSdk) {// 5.0以上
            return textureView;
        } else {
            return surfaceView;
        }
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
    public void setShowName(String showName) {
        // Null or empty names are ignored, so the previous label remains.
        if (nameText != null && showName != null && !showName.isEmpty()) {
            nameText.setText(showName);
        }
    }

    @Override
    public String getShowName() {
        if (nameText != null) {
            return nameText.getText().toString();
        }
        // Tiles with no name view report "-".
        return "-";
    }

    public void setMicState(int micState) {
        if (audioIcon != null) {
            // Any call makes the icon visible; only MIC_CLOSE shows the disabled image, and every
            // other state shows the normal microphone.
            audioIcon.setVisibility(VISIBLE);
            if (micState == Constant.MIC_CLOSE) {
                audioIcon.setImageResource(R.mipmap.class_microphone_disable);
            } else {
                audioIcon.setImageResource(R.mipmap.class_microphone);
            }
        }
    }

    public void destroy() {
        // Drops the references to child views; on API levels below 21, getContentView then returns
        // null.
        surfaceView = null;
        rootView = null;
        audioIcon = null;
        nameText = null;
        teacherDefaultLayout = null;
        stuDefaultLayout = null;
        foregroundIcon = null;
    }
}
