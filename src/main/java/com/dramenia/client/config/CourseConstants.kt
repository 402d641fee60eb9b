/*
 * Course id constants behind accessors: regularCourse and extraCourse give list view types 0 and
 * 1, tempTypeBase gives 100, and getQuestionId gives 100 + 1 = 101, which is not below
 * subjectLessonLimit, so never a regular subject.
 */
package com.dramenia.client.config

/**
 * 课程类型常量：科目 id 0..11 为常规科目，模板课科目为 tempTypeBase()+类型，VIP 课为 vipSubject
 */
object CourseConstants {

    object Ids {
        /**
         * 小于此值的科目为常规课，标题显示“第N节”
         */
        const val subjectLessonLimit = 100

        /**
         * VIP 课的科目 id
         */
        const val vipSubject = 200

        private const val TEMP_TYPE_BASE = 100

        private const val QUESTION_TYPE = 1

        private const val REGULAR_COURSE = 0

        private const val EXTRA_COURSE = 1

        /**
         * 完整卡片（item_courseinfo）的列表类型，即常规课
         */
        fun regularCourse(): Int = REGULAR_COURSE

        fun extraCourse(): Int = EXTRA_COURSE

        fun tempTypeBase(): Int = TEMP_TYPE_BASE

        /**
         * 答疑模板课的科目 id
         */
        fun getQuestionId(): Int = TEMP_TYPE_BASE + QUESTION_TYPE
    }
}
