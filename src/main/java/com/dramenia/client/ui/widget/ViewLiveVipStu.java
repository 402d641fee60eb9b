/*
 * Shows a student's live video tile with a name label and a mic icon, inflated from a fixed
 * layout. On Lollipop and later it renders into a TextureView and on earlier releases into a
 * SurfaceView, and getContentView returns whichever was set up. Its measured height is always 55
 * percent of the offered width.
 */
package com.dramenia.client.ui.widget;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramenia.client.config.Constant;
import com.dramenia.client.R;

public class ViewLiveVipStu extends BaseViewLive {
    
    private View rootView;
    
    private TextView nameView;
    
    private ImageView micStateIcon;
    
    public ViewLiveVipStu(Context context) {
        this(context, null);
    }
    
    public ViewLiveVipStu(Context context, AttributeSet attrs){
        this(context, attrs,0);
    }
    
    public ViewLiveVipStu(Context context, AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
    }
    
    private void initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_live_vip_stu,this);
        nameView = rootView.findViewById(R.id.tv_name);
        micStateIcon = rootView.findViewById(R.id.iv_mic_state);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textureView = rootView.findViewById(R.id.textureView);
            textureView.setVisibility(View.VISIBLE);
        } else {
            surfaceView = rootView.findViewById(R.id.surfaceView);
            surfaceView.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    
        // The parent's height spec is ignored; a width of 400 px yields a height of 220 px, and
        // both are forced to EXACTLY.
        final float realWidth = MeasureSpec.getSize(widthMeasureSpec);
        final float figureHeight = (float) (realWidth * 0.55);
        super.onMeasure(MeasureSpec.makeMeasureSpec((int) realWidth,MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) figureHeight,MeasureSpec.EXACTLY));
    }
    
    /**
     * True when no stream id is bound; the name text is not checked.
     */
    public boolean isNameEmpty() {
        return TextUtils.isEmpty(streamId);
    }
    
    /**
     * The dash passes the non-empty check in setShowName, so the label shows it; streamId is
     * cleared after the tile is hidden.
     */
    public void reset() {
        setShowName("-");
        setVisibility(View.GONE);
        streamId = null;
    }
    
    /**
     * Toggles only the video surface created in initView; the name and mic views keep their own
     * visibility.
     */
    public void setVideoVisible(int visibility) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textureView.setVisibility(visibility);
        } else {
            surfaceView.setVisibility(visibility);
        }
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
        // Null or empty names are ignored, leaving the previous text in place.
        if (nameView != null && name != null && !name.isEmpty()) nameView.setText(name);
    }
    
    @Override
    public String getShowName() {
        // A dash is returned once releaseViews has dropped the label.
        if (nameView != null) return nameView.getText().toString();
        return "-";
    }
    
    /**
     * Any call reveals the icon; only Constant.MIC_CLOSE picks the closed image.
     */
    public void setMicState(int state) {
        if (micStateIcon != null) {
            micStateIcon.setVisibility(View.VISIBLE);
            if (state == Constant.MIC_CLOSE) {
                micStateIcon.setImageResource(R.mipmap.vip_mic_close);
            } else {
                micStateIcon.setImageResource(R.mipmap.vip_mic_open);
            }
        }
    }
    
    /**
     * After release, the null-guarded name and mic setters do nothing and getContentView returns
     * null.
     */
    public void releaseViews() {
        surfaceView = null;
        textureView = null;
        rootView = null;
        micStateIcon = null;
        nameView = null;
    }
}
