/*
 * Shows a full-height, non-cancelable consent dialog and logs an action when it is shown, refused
 * or confirmed. Refusing only shows a toast, so the dialog stays open. Confirming stores the
 * "PROTOCAL" flag, closes the dialog and posts an AgreementEvent on the "AGREEMENT" bus channel.
 * Both bracketed titles in the detail text are clickable spans that open ProtocalActivity with TAG
 * 1 or 2. The whole layout is built in init, so it is ready as soon as the dialog is constructed.
 */
package com.dramenia.client.ui.agreement

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dramenia.base.config.setBoolean
import com.dramenia.base.ui.BaseDialog
import com.dramenia.client.FBApplication
import com.dramenia.client.R
import com.dramenia.client.config.Constant
import com.dramenia.client.event.AgreementEvent
import com.dramenia.client.ui.ProtocalActivity
import com.dramenia.client.util.showToast
import com.dramenia.client.utils.DensityUtils
import com.dramenia.client.utils.ScreenHelper
import com.dramenia.client.viewmodel.FBUploadActionViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sxu.shadowdrawable.ShadowDrawable
import me.jessyan.autosize.AutoSizeCompat

class AgreementDialog constructor(private val mActivity: Activity, styleRes: Int = R.style.Dialog) :
    BaseDialog(mActivity, styleRes) {

    init {
        initView()
    }

    private fun initView() {
        setContentView(R.layout.dialog_protocal)
        // Uses the helper's screen height for the window when it reports a positive value, and
        // falls back to MATCH_PARENT for a zero or negative result.
        ScreenHelper.getSingleton(FBApplication.app).run {
            val screenHeight = getScreenHeight()
            if (screenHeight > 0) {
                window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight)
            } else {
                window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
        }
        // With both set to false, neither the back key nor an outside tap can close the dialog, so
        // the confirm button is the only way to dismiss it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
            // Reapplies the AutoSize density conversion to the activity's resources, using the
            // design width, just before the toast is shown.
            AutoSizeCompat.autoConvertDensity(mActivity.resources, Constant.DESIGN_WIDTH, true)
            showToast("同意协议才能进入应用")

            FBUploadActionViewModel.uploadAction("100000", "OS_agreement_refuse")
        }
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            // The flag is written before dismiss and before the event is posted, so anything that
            // reacts to the event already sees the agreement as stored.
            setBoolean("PROTOCAL", true)
            dismiss()
            LiveEventBus.get<AgreementEvent>("AGREEMENT")
                .post(AgreementEvent("ProtocalDialog"))
            FBUploadActionViewModel.uploadAction("100000", "OS_agreement_confirm")
        }

        val spannableString = SpannableString("阅读完整版【示例课堂服务使用协议】和【示例课堂隐私协议】了解全部的条款内容。")
        val clickableSpan1 = TextClickSpan {
            mActivity.startActivity(
                Intent(
                    mActivity,
                    ProtocalActivity::class.java
                ).putExtra("TAG", 1)
            )
        }
        val clickableSpan2 = TextClickSpan {
            mActivity.startActivity(
                Intent(
                    mActivity,
                    ProtocalActivity::class.java
                ).putExtra("TAG", 2)
            )
        }
        // The offsets depend on the exact text: 5..17 covers the first bracketed title, including
        // both brackets (indices 5 to 16), and stops before the character at 17. The second range,
        // 18..28, covers indices 18 to 27. Any change to the wording means recounting these
        // offsets.
        spannableString.setSpan(clickableSpan1, 5, 17, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.main_orange)),
            5,
            17,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        spannableString.setSpan(clickableSpan2, 18, 28, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.main_orange)),
            18,
            28,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        findViewById<TextView>(R.id.tv_detail).text = spannableString
        // Without LinkMovementMethod the TextView never sends taps to the ClickableSpans, so the
        // titles would not open anything.
        findViewById<TextView>(R.id.tv_detail).movementMethod =
            LinkMovementMethod.getInstance()
        // The transparent highlight stops a colored press background from being drawn behind a
        // tapped span.
        findViewById<TextView>(R.id.tv_detail).highlightColor =
            ContextCompat.getColor(mActivity, R.color.transparent)
        // Both buttons get a rounded 35dp background with an 8dp shadow and zero offsets. The
        // cancel button is white with a grey shadow, and the confirm button is orange with a
        // matching translucent orange shadow.
        ShadowDrawable.setShadowDrawable(
            findViewById<TextView>(R.id.tv_cancle_bg),
            Color.parseColor("#FFFFFFFF"),
            DensityUtils.dp2px(mActivity, 35f),
            Color.parseColor("#52CCCCCC"),
            DensityUtils.dp2px(mActivity, 8f),
            0, 0
        )
        ShadowDrawable.setShadowDrawable(
            findViewById<TextView>(R.id.tv_sure_bg),
            Color.parseColor("#FFFD653C"),
            DensityUtils.dp2px(mActivity, 35f),
            Color.parseColor("#52FD653C"),
            DensityUtils.dp2px(mActivity, 8f),
            0, 0
        )

        // This runs on every construction, so each new instance logs one more show action.
        FBUploadActionViewModel.uploadAction("100000", "OS_agreement_show")
    }



    class TextClickSpan constructor(callback: () -> Unit) : ClickableSpan() {
        /**
         * The callback is wrapped in a nullable var, so setting click to null makes later taps do
         * nothing.
         */
        var click: (() -> Unit)? = { callback() }

        override fun onClick(widget: View) {
            click?.invoke()
        }

        override fun updateDrawState(ds: TextPaint) {
            // The base call applies the link color, and the ForegroundColorSpan set above decides
            // the visible color. Only the underline is turned off here.
            super.updateDrawState(ds)
            ds.isUnderlineText = false //去掉下划线
        }
    }
}
