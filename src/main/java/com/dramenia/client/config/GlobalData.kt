/*
 * Singleton of app-wide lookup data: fixed avatar resource lists, local grade and region names,
 * and remote collections that start empty and are mutable. gradeLocal has twelve names, indexes 0
 * to 11; regionLocal covers ids 1 to 10. getStudent and setStudent store nothing here but forward
 * to UserSession.StudentSession.current, so a student set through either object is seen by both.
 */
package com.dramenia.client.config

import com.dramenia.client.R
import com.dramenia.client.bean.Student

/**
 * 全局数据：年级、地区名称和头像资源。当前学生与 UserSession 共用。
 */
object GlobalData {

    /**
     * 男生头像（修改头像页第一栏），下标即保存的头像序号
     */
    val maleAvatars = listOf(
        R.drawable.avatar_male_0,
        R.drawable.avatar_male_1,
        R.drawable.avatar_male_2,
        R.drawable.avatar_male_3,
        R.drawable.avatar_male_4
    )

    /**
     * 女生头像（修改头像页第二栏）
     */
    val femaleAvatars = listOf(
        R.drawable.avatar_female_0,
        R.drawable.avatar_female_1,
        R.drawable.avatar_female_2,
        R.drawable.avatar_female_3,
        R.drawable.avatar_female_4
    )

    /**
     * 接口下发的年级名称，下标为年级 id
     */
    val gradeRemote: MutableList<String> = ArrayList()

    /**
     * 本地年级名称，接口未下发时使用
     */
    val gradeLocal = listOf(
        "小一", "小二", "小三", "小四", "小五", "小六",
        "初一", "初二", "初三", "高一", "高二", "高三"
    )

    /**
     * 接口下发的地区名称
     */
    val regionRemote: MutableMap<Int, String> = HashMap()

    /**
     * 本地地区名称，只有这里有的地区 id 才会显示
     */
    val regionLocal = mapOf(
        1 to "北京", 2 to "上海", 3 to "天津", 4 to "重庆", 5 to "广州",
        6 to "深圳", 7 to "杭州", 8 to "南京", 9 to "武汉", 10 to "成都"
    )

    fun getStudent(): Student? = UserSession.StudentSession.current

    fun setStudent(student: Student?) {
        UserSession.StudentSession.current = student
    }
}
