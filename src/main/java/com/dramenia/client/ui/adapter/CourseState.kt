package com.dramenia.client.ui.adapter

/**
 * 课程状态。ParseData 按时间设置状态，CourseAdapter 和 MainFragment 用各自的名字判断，
 * 同一状态的几个名字返回同一个值：
 *
 * | 值 | ParseData      | CourseAdapter          | MainFragment          |
 * |----|----------------|------------------------|-----------------------|
 * | 0  | notStarted     | notStart               | stateNone             |
 * | 1  | startingSoon   | inClassLayout（动画）  | stateStart            |
 * | 2  | inClass        | inClass                | stateLive             |
 * | 3  | endedNoVideo   | uploading              | stateReplayNotReady   |
 * | 4  | hasVideo       | review                 | stateReplay           |
 * | 5  | expired        | 其他（无回放）         | stateOther            |
 */
object CourseState {

    private const val NOT_STARTED = 0
    private const val STARTING_SOON = 1
    private const val IN_CLASS = 2
    private const val ENDED_NO_VIDEO = 3
    private const val HAS_VIDEO = 4
    private const val EXPIRED = 5

    object StateIds {
        // 距开课超过 15 分钟
        fun notStarted(): Int = NOT_STARTED
        fun notStart(): Int = NOT_STARTED
        fun stateNone(): Int = NOT_STARTED

        // 开课前 15 分钟内，可以进入教室
        fun startingSoon(): Int = STARTING_SOON
        fun inClassLayout(): Int = STARTING_SOON
        fun stateStart(): Int = STARTING_SOON

        // 上课中
        fun inClass(): Int = IN_CLASS
        fun stateLive(): Int = IN_CLASS

        // 已下课，回放未生成
        fun endedNoVideo(): Int = ENDED_NO_VIDEO
        fun uploading(): Int = ENDED_NO_VIDEO
        fun stateReplayNotReady(): Int = ENDED_NO_VIDEO

        // 已下课，有回放
        fun hasVideo(): Int = HAS_VIDEO
        fun review(): Int = HAS_VIDEO
        fun stateReplay(): Int = HAS_VIDEO

        // 下课两天后仍无回放
        fun expired(): Int = EXPIRED
        fun stateOther(): Int = EXPIRED
    }
}
