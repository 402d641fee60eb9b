/*
 * Steps an ImageView through 14 mipmap frames, one every 200 ms, in a coroutine launched on
 * MainScope. The frame index is kept in the instance, so once the last frame shows, later start
 * calls return at once, and overlapping calls advance the same index.
 */
package com.dramenia.client.anim

import android.widget.ImageView
import com.dramenia.client.R
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ClassReadyAnimation(private val view: ImageView) {
    val animation = listOf(
        R.mipmap.class_ready0,
        R.mipmap.class_ready1,
        R.mipmap.class_ready2,
        R.mipmap.class_ready3,
        R.mipmap.class_ready4,
        R.mipmap.class_ready5,
        R.mipmap.class_ready6,
        R.mipmap.class_ready7,
        R.mipmap.class_ready8,
        R.mipmap.class_ready9,
        R.mipmap.class_ready10,
        R.mipmap.class_ready11,
        R.mipmap.class_ready12,
        R.mipmap.class_ready13
    )
    private var frame = 0

    fun start() {
        // Shows one frame every 200 ms until the last frame has been shown
        MainScope().launch {
            if (frame >= animation.size) {
                return@launch
            }
            // The first frame appears only after this wait, so the last of the 14 lands at 2800
            // ms.
            delay(200)
            do {
                view.setImageResource(animation[frame])
                frame++
                if (frame >= animation.size) {
                    break
                }
                delay(200)
            } while (true)
        }
    }
}
