package com.dramenia.client.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.dramenia.client.R
import com.dramenia.client.event.UploadEntranceTestEvent
import com.dramenia.client.util.getEntranceTestMarginRight
import com.dramenia.client.util.getEntranceTestMarginTop
import com.dramenia.client.util.getTimeString
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * The entrance-test overlay: the lesson, the time since the test started, how many answers were
 * uploaded, and a button that asks for an answer photo (UploadEntranceTestEvent on "UPLOADENTRANCETEST").
 */
class EntranceTestView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val titleText: TextView
    private val timeText: TextView
    private val countText: TextView
    private val submitText: TextView

    var uploadCount = 0
        set(value) {
            field = value
            countText.text = "已提交${value}次"
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_entrance_test, this)
        titleText = findViewById(R.id.tv_entrance_title)
        timeText = findViewById(R.id.tv_entrance_time)
        countText = findViewById(R.id.tv_entrance_count)
        submitText = findViewById(R.id.tv_entrance_submit)
        submitText.setOnClickListener {
            LiveEventBus.get<UploadEntranceTestEvent>("UPLOADENTRANCETEST").post(UploadEntranceTestEvent())
        }
    }

    /**
     * Shows the lesson and puts the overlay at the big video's top right corner.
     */
    fun setData(roomId: String, classInfo: String) {
        titleText.text = "进门考 $classInfo"
        (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.setMargins(0, getEntranceTestMarginTop(), getEntranceTestMarginRight(), 0)
            layoutParams = it
        }
    }

    /**
     * Seconds since the test started.
     */
    fun updateTime(seconds: Int) {
        timeText.text = getTimeString(seconds)
    }

    fun release() {
        submitText.setOnClickListener(null)
    }
}
