package com.dramenia.client.ui.adapter

/**
 * 课程状态。ParseData 按时间设置状态，CourseAdapter 和 MainFragment 按状态判断：
 *
 * | 值 | 名字           |
 * |----|----------------|
 * | 0  | notStarted     |
 * | 1  | startingSoon   |
 * | 2  | inClass        |
 * | 3  | endedNoVideo   |
 * | 4  | hasVideo       |
 * | 5  | expired        |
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

        // 开课前 15 分钟内，可以进入教室
        fun startingSoon(): Int = STARTING_SOON

        // 上课中
        fun inClass(): Int = IN_CLASS

        // 已下课，回放未生成
        fun endedNoVideo(): Int = ENDED_NO_VIDEO

        // 已下课，有回放
        fun hasVideo(): Int = HAS_VIDEO

        // 下课两天后仍无回放
        fun expired(): Int = EXPIRED
    }
}
