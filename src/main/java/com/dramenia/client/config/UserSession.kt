/*
 * Singleton of login session state. The student list and the one current student live in
 * StudentSession; every current-student accessor, inner or outer, reads or writes
 * StudentSession.current. StudentSession's grade, region and avatar getters return GlobalData's
 * own collections, not copies. relogin and inRoom are private flags changed only through their
 * setters.
 */
package com.dramenia.client.config

import com.dramenia.client.bean.Student

/**
 * 登录后的会话：家庭下的学生列表、当前学生和课堂状态。
 * 当前学生只存一份，UserSession、StudentSession、studentSession 与 GlobalData 的各种写法读写的都是它。
 */
object UserSession {

    object StudentSession {
        private val studentList = ArrayList<Student>()

        /**
         * 当前学生
         */
        var current: Student? = null

        val curStudent: Student?
            get() = current

        /**
         * 已保存的学生
         */
        val students: List<Student>
            /**
             * Named studentList for Java because getStudents() already takes the default getter
             * name; both return the live list, typed read-only.
             */
            @JvmName("studentList") get() = studentList

        fun getStudents(): List<Student> = studentList

        /**
         * Copies into the owned list rather than keeping the argument, so later changes to it
         * don't reach the session; an empty list clears it.
         */
        fun saveStudents(list: ArrayList<Student>) {
            studentList.clear()
            studentList.addAll(list)
        }

        fun setCurrentStudent(student: Student) {
            current = student
        }

        fun getCurrentStudent(): Student? = current

        fun getStudent(): Student? = current

        /**
         * 年级名称（接口下发），与 GlobalData.gradeRemote 为同一列表
         */
        fun getGradeList(): MutableList<String> = GlobalData.gradeRemote

        /**
         * 地区名称（接口下发），与 GlobalData.regionRemote 为同一张表
         */
        fun getRegionMap(): MutableMap<Int, String> = GlobalData.regionRemote

        /**
         * 男生头像，顺序与 GlobalData.maleAvatars 相同
         */
        fun getTabOneAvatars(): List<Int> = GlobalData.maleAvatars

        /**
         * 女生头像，顺序与 GlobalData.femaleAvatars 相同
         */
        fun getTabTwoAvatars(): List<Int> = GlobalData.femaleAvatars
    }

    val studentSession: StudentSession
        get() = StudentSession

    val student: Student?
        @JvmName("student") get() = StudentSession.current

    private var relogin = false

    fun getStudent(): Student? = StudentSession.current

    fun getCurrentStudent(): Student? = StudentSession.current

    fun setCurrentStudent(student: Student) {
        StudentSession.current = student
    }

    fun saveStudents(list: ArrayList<Student>) {
        StudentSession.saveStudents(list)
    }

    fun isRelogin(): Boolean = relogin

    fun setRelogin(relogin: Boolean) {
        this.relogin = relogin
    }

    /**
     * 是否在拓课云课堂中
     */
    private var inRoom = false

    fun setInRoom(inRoom: Boolean) {
        this.inRoom = inRoom
    }
}
