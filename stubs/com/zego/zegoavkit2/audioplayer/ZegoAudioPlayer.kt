// Stand-in for the Zego AVKit audio player (com.zego.zegoavkit2, not served). Nothing is decoded or
// played: each effect asked for is recorded with its arguments.
package com.zego.zegoavkit2.audioplayer

class ZegoAudioPlayer {

    class Effect(val path: String, val soundID: Int, val loopCount: Int, val isPublishOut: Boolean)

    val effects = ArrayList<Effect>()

    fun playEffect(path: String, soundID: Int, loopCount: Int, isPublishOut: Boolean) {
        effects.add(Effect(path, soundID, loopCount, isPublishOut))
    }
}
