/*
 * Lazily builds one shared SoundPool and loads a single raw sound into it in the background. The
 * sound is then played by the id that the load stored in soundId. Everything lives in the
 * companion, so all callers share one pool and one id. Until a load has finished, soundId stays 0,
 * so playback should only be requested after preload.
 */
package com.dramenia.client.util

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import com.dramenia.client.FBApplication
import com.dramenia.client.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class SoundUtil {


    companion object {

        private var soundId = 0

        /**
         * The pool is created on first access, so whichever of load, play or release runs first
         * builds it. Both branches allow at most five simultaneous streams.
         */
        private val soundPoolDelegate = lazy {
            val soundPool: SoundPool = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SoundPool.Builder().run {
                    setMaxStreams(5)
                    setAudioAttributes(
                        AudioAttributes.Builder().run {
                            setLegacyStreamType(AudioManager.STREAM_MUSIC)
                            build()
                        }
                    )
                    build()
                }
            } else {
                SoundPool(5, AudioManager.STREAM_SYSTEM, 0)
            }

            soundPool
        }

        fun loadR2BFirst() {
            // The load runs on a background dispatcher in a fresh scope, so this returns before
            // soundId is assigned.
            CoroutineScope(Dispatchers.Default + SupervisorJob()).launch {
                soundId = getSoundPool().load(FBApplication.instance, R.raw.r2bfirst, 1)
            }
        }

        fun playR2BFirst() {
            CoroutineScope(Dispatchers.Default + SupervisorJob()).launch {
                // Plays at full left and right volume, with priority 0, no looping and normal
                // speed.
                getSoundPool().play(soundId, 1f, 1f, 0, 0, 1f)
            }
        }

        /**
         * 提前创建音效池并加载抢答音效
         */
        fun preload() {
            loadR2BFirst()
        }

        fun release() {
            getSoundPool().release()
        }

        private fun getSoundPool(): SoundPool {
            return soundPoolDelegate.value
        }


    }


}
