/*
 * Lists the students held in the session and, when one is tapped, makes that student current and
 * opens the main screen. The list is read from the session once, in onCreate. The click handler
 * records the choice in the session and under the STUDENT_ID key, navigates, and then logs an
 * upload action.
 */
package com.dramenia.client.ui

import android.os.Bundle
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.dramenia.base.config.setString
import com.dramenia.base.ui.BaseAutoSizeActivity
import com.dramenia.client.R
import com.dramenia.client.bean.Student
import com.dramenia.client.config.UserSession
import com.dramenia.client.ui.adapter.StudentAdapter
import com.dramenia.client.util.getUploadTag
import com.dramenia.client.util.toMainActivity
import com.dramenia.client.viewmodel.FBUploadActionViewModel
import kotlinx.android.synthetic.main.activity_choosestu.*

/**
 * @Des 选择学生界面
 * */
class ChooseStuActivity: BaseAutoSizeActivity() {


    var studentAdapter: StudentAdapter? = null

    var studentLayoutManager: LinearLayoutManager? = null

    var studentList :List<Student> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choosestu)
        window?.setFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
        )
        setStatusBarBackground(R.color.white)
        setNavigationBarBackground(R.color.transparent)
        studentList = UserSession.StudentSession.getStudents()
        studentAdapter = StudentAdapter(studentList,this)
        studentAdapter?.setOnItemClick {
            // The session is updated before toMainActivity, so the choice is already in place when
            // the next screen starts.
            UserSession.StudentSession.setCurrentStudent(it)
            //保存选择孩子
            setString("STUDENT_ID",it.id)
            toMainActivity(this,it.id)
            FBUploadActionViewModel.uploadAction(getUploadTag(),"OS_longin_account")
        }
        // A vertical list with one student per row.
        studentLayoutManager = LinearLayoutManager(this)
        recyclerview?.let {
            it.setHasFixedSize(true)
            it. layoutManager = studentLayoutManager
            it.adapter = studentAdapter
        }

    }


}
