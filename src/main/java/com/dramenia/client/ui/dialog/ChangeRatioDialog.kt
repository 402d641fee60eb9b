package com.dramenia.client.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.dramenia.client.R
import com.dramenia.client.event.ChangeRadioEvent
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * Lets the student pick the teacher video's quality: 1 超清 or 0 高清. The choice is posted as
 * ChangeRadioEvent on "CHANGERADIO".
 */
class ChangeRatioDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    private var radio = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_change_ratio)
        findViewById<TextView>(R.id.tv_ratio_super).setOnClickListener { choose(1) }
        findViewById<TextView>(R.id.tv_ratio_high).setOnClickListener { choose(0) }
    }

    override fun onStart() {
        super.onStart()
        findViewById<TextView>(R.id.tv_ratio_super).isSelected = radio == 1
        findViewById<TextView>(R.id.tv_ratio_high).isSelected = radio != 1
    }

    /**
     * Shows the dialog with the current quality marked.
     */
    fun show(radio: Int) {
        this.radio = radio
        show()
    }

    private fun choose(radio: Int) {
        dismiss()
        LiveEventBus.get<ChangeRadioEvent>("CHANGERADIO").post(ChangeRadioEvent(radio))
    }
}
