/*
 * Starts app screens from an Activity or Fragment, packing Course fields into Intent extras under
 * string keys that the target activities read. The course launchers check connectivity first and
 * show a toast instead of navigating when offline or when the course lacks the data the target
 * needs. After starting a classroom or playback screen, they report an action through
 * FBUploadActionViewModel.uploadAction under TAG. The payload is a JSON-style key/value fragment
 * whose key is "lesson" or "video". toMainActivity saves the student id and posts the
 * StudentChangedEvent and ReloginEvent events before it opens MainActivity.
 */
package com.dramenia.client.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.dramenia.base.config.setString
import com.dramenia.client.bean.Course
import com.dramenia.client.config.CourseConstants
import com.dramenia.client.event.ReloginEvent
import com.dramenia.client.event.StudentChangedEvent
import com.dramenia.client.ui.BrowserActivity
import com.dramenia.client.ui.ImageViewerActivity
import com.dramenia.client.ui.MainActivity
import com.dramenia.client.ui.classroom.ClassRoomActivity
import com.dramenia.client.ui.classroom.PlayVideoActivity
import com.dramenia.client.ui.classroom.TalkCloudClassroomActivity
import com.dramenia.client.ui.classroom.TalkCloudReplayClassroomActivity
import com.dramenia.client.ui.classroom.VipClassRoomActivity
import com.dramenia.client.viewmodel.FBUploadActionViewModel
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * 登陆后进到主页
 */
fun toMainActivity(activity: Activity,studentid: String) {
    // The id is saved before the two events are posted, so listeners that react to STUDENTCHANGED
    // or RELOGIN can read the new value.
    setString("STUDENT_ID",studentid)
    LiveEventBus.get<StudentChangedEvent>("STUDENTCHANGED").post(StudentChangedEvent("toMainActivity"))
    LiveEventBus.get<ReloginEvent>("RELOGIN").post(ReloginEvent("toMainActivity"))
    toActivity(activity,MainActivity::class.java)
    // Finishing the calling activity drops it from the back stack, so pressing back in
    // MainActivity does not return to it.
    activity.finish()
}

fun toClassroom(fragment: Fragment, course: Course) {
    // requireContext throws IllegalStateException when the fragment is not attached, so callers
    // must invoke this only while it is attached.
    if (NetworkUtils.isConnected(fragment.requireContext())) {
        val intent = Intent(fragment.context,ClassRoomActivity::class.java)
        var handoutName = course.handout_name
        // Only subjects below subjectLessonLimit get a lesson prefix: handout_sort 3 with
        // handout_name "X" gives "第3节 X", while other subjects keep the bare handout name.
        if (course.subject < CourseConstants.Ids.subjectLessonLimit) {
            handoutName = "第${course.handout_sort}节 ${course.handout_name}"
        }
        // ROOM_ID and COURSE_ID both carry course.id here, whereas the VIP launcher sends
        // course.course_id as COURSE_ID.
        intent.putExtra("ROOM_ID",course.id)
        intent.putExtra("COURSE_ID",course.id)
        intent.putExtra("ROOM_HANDOUT_NAME",handoutName)
        intent.putExtra("TEACHER_NAME",course.teacher)
        intent.putExtra("TEACHER_ID",course.ts_id)
        intent.putExtra("CLASS_STARTTIME",course.start_time)
        intent.putExtra("CLASS_ENDTIME",course.end_time)
        fragment.startActivity(intent)
        // The third argument is the event body without its enclosing braces, built by string
        // interpolation of the course and handout names.
        FBUploadActionViewModel.uploadAction(
            TAG,"OS_main_access","\"course\":\"${course.name}\",\"lesson\":\"${course.handout_name}\"")
    }else{
        showToast("网络异常，请先检查网络~")
    }
}

fun toVipClassroom(fragment: Fragment, course: Course) {
    // Both the URL list and the id must be non-empty. Otherwise the method returns before
    // checkVipMargin and before the network check, so nothing is reported.
    if (course.vipUrl.isNullOrEmpty() || course.id.isNullOrEmpty()) {
        showToast("该课程未绑定课件！")
        return
    } else {
        checkVipMargin()
    }

    if (NetworkUtils.isConnected(fragment.requireContext())) {
        val intent = Intent(fragment.context,VipClassRoomActivity::class.java)
        intent.putExtra("ROOM_ID",course.id)
        intent.putExtra("COURSE_ID",course.course_id)
        intent.putExtra("ROOM_HANDOUT_NAME",course.handout_name)
        intent.putExtra("TEACHER_NAME",course.teacher)
        intent.putExtra("TEACHER_ID",course.teacherId)
        intent.putExtra("CLASS_STARTTIME",course.start_time)
        intent.putExtra("CLASS_ENDTIME",course.end_time)
        intent.putStringArrayListExtra("VIP_URLS", course.vipUrl)
        fragment.startActivity(intent)
        FBUploadActionViewModel.uploadAction(
            TAG,"OS_VIP_main_access","\"course\":\"${course.name}\",\"video\":\"${course.handout_name}\""
        )
    }else{
        showToast("网络异常，请先检查网络~")
    }
}

fun toTalkCloudLive(fragment: Fragment,course: Course) {
    if (NetworkUtils.isConnected(fragment.requireContext())) {
        val intent = Intent(fragment.context,TalkCloudClassroomActivity::class.java)
        // The serial is required to open the live room, and the student password travels with it.
        // Without a serial, the method shows a toast and returns without starting anything.
        if (!course.serial.isNullOrEmpty()) {
            intent.putExtra("ROOM_SERIAL",course.serial)
            intent.putExtra("ROOM_PASSWORD",course.student_pwd)
        }else{
            showToast("该课程未生成！")
            return
        }
        fragment.startActivity(intent)
    }else{
        showToast("网络异常，请先检查网络~")
    }
}

fun toTalkCloudReplay(fragment: Fragment,course: Course) {
    if (NetworkUtils.isConnected(fragment.requireContext())) {
        errorLog(course.toString())
        val intent = Intent(fragment.context,TalkCloudReplayClassroomActivity::class.java)
        // Replay type 1 means a direct video file at ROOM_PATH. Type 0 instead passes the room
        // serial, path_url and record title so the replay classroom can build the recording
        // itself.
        if (!course.video_url.isNullOrEmpty()) {
            intent.putExtra("ROOM_REPLAY_TYPE",1)
            intent.putExtra("ROOM_PATH",course.video_url)
        } else {
            intent.putExtra("ROOM_REPLAY_TYPE",0)
            intent.putExtra("ROOM_SERIAL",course.serial)
            intent.putExtra("ROOM_PATH",course.path_url)
            intent.putExtra("ROOM_RECORD_TITLE",course.recordtitle)
        }
        fragment.startActivity(intent)
    }else{
        showToast("网络异常，请先检查网络~")
    }
}

fun toReplay(fragment: Fragment, course: Course) {
    if (NetworkUtils.isConnected(fragment.requireContext())) {
        val urls = arrayListOf<String>()
        // For the VIP subject, every list entry that passes isVideoUrl is kept after
        // addHttpPrefix. Other subjects contribute at most their single video_url, so an empty
        // result means there is nothing to play.
        if (course.subject == CourseConstants.Ids.vipSubject) {
            course.vipUrl.forEach {
                if (it.isVideoUrl()) {
                    urls.add(it.addHttpPrefix())
                }
            }
        }else {
            if (!course.video_url.isNullOrEmpty()) {
                urls.add(course.video_url!!.addHttpPrefix())
            }
        }
        if (urls.isNotEmpty()) {
            val intent = Intent(fragment.context,PlayVideoActivity::class.java)
            var handoutName = course.handout_name
            if (course.subject < CourseConstants.Ids.subjectLessonLimit) {
                handoutName = "第${course.handout_sort}节 ${course.handout_name}"
            }
            intent.putStringArrayListExtra("VIP_URLS", urls)
            intent.putExtra("ROOM_ID",course.id)
            intent.putExtra("ROOM_HANDOUT_NAME",handoutName)
            fragment.startActivity(intent)
            // The event name and the payload key both follow the subject: VIP courses report
            // "video" under OS_VIP_main_playback, and all others report "lesson" under
            // OS_main_playback.
            if (course.subject == CourseConstants.Ids.vipSubject) {
                FBUploadActionViewModel.uploadAction(
                    TAG,"OS_VIP_main_playback","\"course\":\"${course.name}\",\"video\":\"${course.handout_name}\""
                )
            } else {
                FBUploadActionViewModel.uploadAction(
                    TAG,"OS_main_playback","\"course\":\"${course.name}\",\"lesson\":\"${course.handout_name}\""
                )
            }
        } else {
            showToast("该课程没有回放")
        }
    }else{
        showToast("网络异常，请先检查网络~")
    }
}

fun toImageViewer(activity: Activity, url:String, prefix:String) {
    val intent = Intent(activity,ImageViewerActivity::class.java)
    intent.putExtra("VIP_IMAGE_VIEWER_URL", url)
    intent.putExtra("VIP_IMAGE_VIEWER_FILE_PREFIX", prefix)
    activity.startActivity(intent)
}

/**
 * Same extras as the Activity overload, for callers that hold only a Context.
 */
fun toImageViewer(context: Context, url:String, prefix:String) {
    val intent = Intent(context,ImageViewerActivity::class.java)
    intent.putExtra("VIP_IMAGE_VIEWER_URL", url)
    intent.putExtra("VIP_IMAGE_VIEWER_FILE_PREFIX", prefix)
    context.startActivity(intent)
}

/**
 * 从当前Activity跳转到某个Activity
 */
fun toActivity(activity: Activity, cls: Class<*>?) {
    // Passing a null class throws NullPointerException at the !! before any intent is started.
    activity.startActivity(Intent(activity,cls!!))
}

/**
 * 从当前Fragment跳转到某个Activity
 */
fun toActivity(fragment: Fragment, cls: Class<*>) {
    fragment.startActivity(Intent(fragment.context,cls))
}

/**
 * 从当前Activity跳转到某个Activity等待返回结果
 */
fun toTakePhotoActivityForResult(activity: Activity, cls: Class<*>?, requestCode: Int, path: String, callbackType: Int) {
    val intent = Intent(activity,cls!!)
    // The path travels under the ROOM_ID key, which the target must read under that same key. The
    // result comes back to the activity's onActivityResult with the given requestCode.
    intent.putExtra("ROOM_ID",path)
    intent.putExtra("CALLBACK_TYPE",callbackType)
    activity.startActivityForResult(intent,requestCode)
}

/**
 * 从当前Activity跳转到某个Activity等待返回结果
 */
fun toTakePhotoActivityForResult(activity: Activity, cls: Class<*>?, requestCode: Int, path: String) {
    // Same as the overload above but without CALLBACK_TYPE, so the target sees no such extra.
    val intent = Intent(activity,cls!!)
    intent.putExtra("ROOM_ID",path)
    activity.startActivityForResult(intent,requestCode)
}

fun toSetting(activity: Activity) {
    openSettingsPage(activity, true)
}

fun toBrowser(fragment: Fragment, url:String) {
    val intent = Intent(fragment.context,BrowserActivity::class.java)
    // BrowserActivity reads the page address from the "URL" extra, and both toBrowser overloads
    // use that key.
    intent.putExtra("URL",url)
    fragment.startActivity(intent)
}

fun toBrowser(activity: Activity, url:String) {
    val intent = Intent(activity,BrowserActivity::class.java)
    intent.putExtra("URL",url)
    activity.startActivity(intent)
}
