/*
 * Shows a teacher's live video tile that starts with a default name view and swaps to a
 * name-and-mic row once a real name is set. Video renders into a TextureView on Lollipop and later
 * and into a SurfaceView otherwise. setVideoVisible toggles that surface together with a connect
 * icon and shows a logo only when the video is GONE. Measuring adds a fixed 9 dp strip below a
 * video area whose height is 0.55 of the width.
 */
package com.dramenia.client.ui.widget;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramenia.client.R;
import com.dramenia.client.config.Constant;
import com.dramenia.client.utils.DensityUtils;

public class ViewLiveVipTch extends BaseViewLive {
    
    private View rootView;
    
    private TextView nameView;
    
    private ImageView micStateIcon;

    private ImageView femaleLogo;
    
    private LinearLayout micContainer;
    
    private TextView defaultNameView;

    private ImageView connectIcon;
    
    public ViewLiveVipTch(Context context) {
        this(context, null);
    }

    public ViewLiveVipTch(Context context, AttributeSet attrs){
        this(context, attrs,0);
    }

    public ViewLiveVipTch(Context context, AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // onMeasure reads this context for the dp conversion, so it must be set before the first
        // layout pass.
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_live_vip_tch,this);
        micContainer = rootView.findViewById(R.id.rl_name_mic);
        defaultNameView = rootView.findViewById(R.id.tv_default_name);
        nameView = rootView.findViewById(R.id.tv_name);
        femaleLogo = rootView.findViewById(R.id.iv_female_logo);
        micStateIcon = rootView.findViewById(R.id.iv_mic_state);
        connectIcon = rootView.findViewById(R.id.iv_connect);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textureView = rootView.findViewById(R.id.textureView);
            textureView.setVisibility(View.VISIBLE);
        } else {
            surfaceView = rootView.findViewById(R.id.surfaceView);
            surfaceView.setVisibility(View.VISIBLE);
        }

        connectIcon.setOnClickListener(v -> onConnectClicked(v));

    }

    private static void onConnectClicked(View v) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    
        final float realWidth = MeasureSpec.getSize(widthMeasureSpec);
        // For a width of 400 px where dp2px(9) returns 18, the height is 220 + 18 = 238 px; the
        // parent's height spec is ignored.
        final float figureHeight = (float) (realWidth * 0.55 + DensityUtils.dp2px(context,9.0F));
        super.onMeasure(MeasureSpec.makeMeasureSpec((int) realWidth,MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) figureHeight,MeasureSpec.EXACTLY));
    
    }
    
    /**
     * True when no stream id is bound, whatever the name text is.
     */
    public boolean isNameEmpty() {
        return TextUtils.isEmpty(streamId);
    }
    
    public void reset() {
        setShowName("-");
        setVisibility(View.GONE);
        streamId = null;
    }

    /**
     * Only View.GONE shows the logo; INVISIBLE hides both the video and the logo.
     */
    public void setVideoVisible(int visibility) {
        if (visibility == View.GONE) femaleLogo.setVisibility(View.VISIBLE);
        else femaleLogo.setVisibility(View.GONE);

        // The connect icon always takes the same visibility as the video surface.
        connectIcon.setVisibility(visibility);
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

    /**
     * The first non-empty name reveals the name-and-mic row and hides the default name view; the
     * dash from reset counts as a name, so the row stays shown after a reset.
     */
    @Override
    public void setShowName(String name) {
        if (nameView != null && name != null && !name.isEmpty()) {
            micContainer.setVisibility(View.VISIBLE);
            defaultNameView.setVisibility(View.GONE);
            nameView.setText(name);
        }
    }

    @Override
    public String getShowName() {
        // Falls back to a dash once the label reference has been released.
        if (nameView != null) return nameView.getText().toString();
        return "-";
    }

    /**
     * Any call reveals the icon; only Constant.MIC_CLOSE chooses the closed image.
     */
    public void setMicState(int state) {
        if (micStateIcon != null) {
            micStateIcon.setVisibility(View.VISIBLE);
            if (state == Constant.MIC_CLOSE) micStateIcon.setImageResource(R.mipmap.vip_mic_close);
            else micStateIcon.setImageResource(R.mipmap.vip_mic_open);
        }
    }

    public void releaseViews() {
        surfaceView = null;
        textureView = null;
        rootView = null;
        micStateIcon = null;
        nameView = null;
        defaultNameView = null;
        micContainer = null;
    }
}
