/*
 * Shows the current student's name, grade and avatar, and lists every other student in the session
 * so the user can switch to one of them. The list is built once in onCreate from
 * UserSession.StudentSession, so session changes made while the screen is open are not shown.
 * Tapping a row makes that student current, stores its id under "STUDENT_ID", posts a
 * StudentChangedEvent on the "STUDENTCHANGED" channel and closes the screen.
 */
package com.dramenia.client.ui

import android.graphics.Color
import android.os.Bundle
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.dramenia.base.config.setString
import com.dramenia.base.ui.BaseAutoSizeActivity
import com.dramenia.client.R
import com.dramenia.client.bean.Student
import com.dramenia.client.config.UserSession
import com.dramenia.client.event.StudentChangedEvent
import com.dramenia.client.ui.adapter.StudentAdapter
import com.dramenia.client.util.getGradeText
import com.dramenia.client.util.getStuAvatar
import com.dramenia.client.util.showToast
import com.dramenia.client.utils.DensityUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sxu.shadowdrawable.ShadowDrawable
import kotlinx.android.synthetic.main.activity_exchangestu.*

/*
* 切换用户
* */
class ExchangeStuActivity : BaseAutoSizeActivity() {
    // Both stay null when the current student is the only one, because they are created only
    // inside the non-empty branch below.
    var studentLayoutManager: LinearLayoutManager? = null
    var studentAdapter: StudentAdapter? = null

    // Replaced by the filtered list, so it never holds the current student.
    var studentList = mutableListOf<Student>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_exchangestu)
        window?.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)

        setStatusBarBackground(R.color.white)
        setNavigationBarBackground(R.color.transparent)

        // Keeps each student whose id differs from the current one; with three students and the
        // second current, two rows remain.
        val list = mutableListOf<Student>()

        UserSession.StudentSession.students.forEach {
            if (it.id != UserSession.StudentSession.current?.id) //排除当前学生
                list.add(it)
        }

        UserSession.StudentSession.current?.let {
            tv_curname.text = it.name

            // An empty or null grade leaves tv_curgrade with whatever text the layout gives it.
            getGradeText(it)?.also { gradetext ->
                if (gradetext != null && gradetext.isNotEmpty())  //年级
                    tv_curgrade.text = gradetext
            }

            iv_avatar.setImageResource(getStuAvatar(it.id)) //头像
        }

        // With no other students, no adapter is attached and the list stays empty.
        if (list.size > 0) {
            studentList = list
            studentAdapter = StudentAdapter(studentList, this@ExchangeStuActivity)

            // The session and stored id are set before the event is posted, so listeners that read
            // the session on the event see the new student.
            studentAdapter?.setOnItemClick { student ->
                UserSession.StudentSession.current = student
                "STUDENT_ID".setString(student.id)
                //发送学生切换通知
                LiveEventBus.get<StudentChangedEvent>("STUDENTCHANGED").post(StudentChangedEvent("ExchangeStuActivity"))

                showToast("已切换")

                finish()
            }

            studentLayoutManager = LinearLayoutManager(this)

            recyclerview?.apply {
                // Safe here because the list is never changed after it is attached.
                setHasFixedSize(true)
                layoutManager = studentLayoutManager
                adapter = studentAdapter
            }
        }

        iv_back.setOnClickListener {
            finish()
        }

        setBackEnable(true)

        //shape
        ShadowDrawable.setShadowDrawable(
            tv_curinfo_bg,Color.parseColor("#FFFD653C"),DensityUtils.dp2px(this,5f),
            Color.parseColor("#52FD653C"),DensityUtils.dp2px(this,12f),0,0)
    }
}
