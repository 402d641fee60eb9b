/*
 * Collects app-wide helpers for device checks, screen metrics and classroom layout margins,
 * student display text and storage keys, number and time parsing, and a few platform queries.
 * Values are persisted through getInt/setInt/getString/setString. initScreenMetrics stores the
 * screen width and height once, and calculateVipMargin then reads them back to derive the
 * classroom video margins; the getters fall back to ScreenHelper when nothing is stored yet. Many
 * helpers read the current student from GlobalData or the STUDENT_ID key, so their results change
 * after clearData. loadClassroomXml and clearExternalFiles each start a new coroutine scope per
 * call and return at once without waiting for that work.
 */
package com.dramenia.client.util

import android.app.Activity
import android.app.AppOpsManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import com.dramenia.base.config.getInt
import com.dramenia.base.config.getString
import com.dramenia.base.config.setInt
import com.dramenia.base.config.setString
import com.dramenia.client.FBApplication
import com.dramenia.client.R
import com.dramenia.client.bean.Student
import com.dramenia.client.config.Constant
import com.dramenia.client.config.CourseConstants
import com.dramenia.client.config.GlobalData
import com.dramenia.client.utils.DateChecker
import com.dramenia.client.utils.DensityUtils
import com.dramenia.client.utils.ScreenHelper
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.UUID
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.jessyan.autosize.AutoSizeCompat

fun isFeibaiDevice(): Boolean {
    return Build.MODEL.startsWith("FEIBAI")
}

fun noNeedRotate(): Boolean {
    return Build.MODEL.startsWith("FEIBAI_RTC-M100")
}

/**
 * Stops at the first entry ending in ".mp4". The check is case-sensitive, so ".MP4" does not
 * count, and an empty list returns false.
 */
fun containsVideo(courseList: ArrayList<String>): Boolean {
    var containsVideo = false
    for (s in courseList) {
        if (s.endsWith(".mp4")) {
            containsVideo = true
            break
        }
    }
    return containsVideo
}

/**
 * Order matters: calculateVipMargin reads the stored width and height, so both are written before
 * it runs.
 */
fun initScreenMetrics() {
    setDeviceWidth()
    setDeviceHeight()
    calculateVipMargin()
}

fun setDeviceWidth() {
    // Zero means unset, so once a width is stored it is never recomputed, even if the live screen
    // size later differs.
    if (getInt("DEVICE_WIDTH", 0) == 0) {
        setInt("DEVICE_WIDTH", ScreenHelper.getSingleton(FBApplication.app).width)
    }
}

/**
 * Falls back to the live width without storing it; only setDeviceWidth persists the value.
 */
fun getDeviceWidth(): Int {
    var deviceWidth = getInt("DEVICE_WIDTH", 0)
    if (deviceWidth == 0) {
        deviceWidth = ScreenHelper.getSingleton(FBApplication.app).width
    }
    return deviceWidth
}

fun setDeviceHeight() {
    if (getInt("DEVICE_HEIGHT", 0) == 0) {
        setInt("DEVICE_HEIGHT", ScreenHelper.getSingleton(FBApplication.app).height)
    }
}

fun getDeviceHeight(): Int {
    var deviceHeight = getInt("DEVICE_HEIGHT", 0)
    if (deviceHeight == 0) {
        deviceHeight = ScreenHelper.getSingleton(FBApplication.app).height
    }
    return deviceHeight
}

/**
 * Recomputes when any of the three keys is still 0. Each calculateVipMargin run writes only one of
 * the two margin keys, so the other can stay 0 and keep this condition true.
 */
fun checkVipMargin() {
    if (getInt("CLASSROOM_VIP_MARGIN_RIGHT", 0) == 0 ||
        getInt("CLASSROOM_VIP_MARGIN_TOP", 0) == 0 ||
        getInt("CLASSROOM_VIP_HEIGHT", 0) == 0) {

        calculateVipMargin()
    }
}

/**
 * 按 16:9 计算 VIP 课堂画面的边距和高度
 */
fun calculateVipMargin() {
    // With ratio r = DESIGN_VIDEO_RADIO, a screen whose height/width exceeds r gets video height
    // width*r. Half of the leftover height is stored under MARGIN_RIGHT, and VIP_HEIGHT becomes
    // the full width. Otherwise video width is height/r, half of the leftover width goes under
    // MARGIN_TOP, and VIP_HEIGHT becomes that video width. A margin is written only while it is
    // still 0, but VIP_HEIGHT is overwritten on every call.
    val deviceHeight = getDeviceHeight().toFloat()
    var deviceWidth = getDeviceWidth().toFloat()

    if (deviceHeight / deviceWidth > Constant.DESIGN_VIDEO_RADIO) {
        val videoHeight = deviceWidth * Constant.DESIGN_VIDEO_RADIO
        if (getInt("CLASSROOM_VIP_MARGIN_RIGHT", 0) == 0) {
            setInt("CLASSROOM_VIP_MARGIN_RIGHT", ((deviceHeight - videoHeight) / 2).toInt())
        }

    } else {
        val videoWidth = deviceHeight / Constant.DESIGN_VIDEO_RADIO
        if (getInt("CLASSROOM_VIP_MARGIN_TOP", 0) == 0) {
            setInt("CLASSROOM_VIP_MARGIN_TOP", ((deviceWidth - videoWidth) / 2).toInt())
        }
        deviceWidth = videoWidth
    }
    setInt("CLASSROOM_VIP_HEIGHT", deviceWidth.toInt())
}

/**
 * Runs on the main thread after waiting delayTime seconds; zero or negative runs without delay.
 * Density is adapted to the design width before the classroom layout is preloaded, so the
 * preloaded views use that density.
 */
fun loadClassroomXml(resources: Resources, delayTime: Int) {
    (CoroutineScope(Dispatchers.Main + SupervisorJob())).launch {
        if (delayTime > 0) {
            delay(delayTime * 1000L)
        }
        AutoSizeCompat.autoConvertDensity(resources, Constant.DESIGN_WIDTH, false)
        FBPreloadUtil.doPreLoadIfNeed(R.layout.activity_classroom, FBApplication.appContext)
    }
}

fun isPassword(pwd: String): Boolean {
    // Accepts 8 to 16 ASCII letters or digits, and the lookaheads reject all-digit or all-letter
    // input. For example "abcd1234" matches, while "12345678" and "abc_1234" do not.
    val regex = "^(?![0-9]+\$)(?![a-zA-Z]+\$)[0-9A-Za-z]{8,16}\$"
    return Regex(regex).matches(pwd)
}

fun getStuAvatar(id: String?): Int {
    if (id != null && id.isNotEmpty()) {
        // Gender and avatar index are stored per student under id+"_SEX" and id+"_AVATAR"; a
        // missing key reads as -1 and falls through to the default.
        val sex = getInt(id + "_SEX", -1)
        val avatar = getInt(id + "_AVATAR", -1)

        if (sex > 0 && avatar >= 0) {
            // Any positive sex value other than BOY picks the female list; an index past the end
            // of the list also yields the default avatar.
            if (sex == Constant.BOY) {
                if (avatar < GlobalData.maleAvatars.size) {
                    return GlobalData.maleAvatars[avatar]
                }
            } else {
                if (avatar < GlobalData.femaleAvatars.size) {
                    return GlobalData.femaleAvatars[avatar]
                }
            }
        }
    }
    return R.mipmap.avatar_default
}

fun getUUid(): String {
    // Generated once and persisted, so later calls return the same id until the stored value is
    // cleared.
    var uuid = getString("USERUID", "")
    if (uuid.isNullOrEmpty()) {
        uuid = UUID.randomUUID().toString()
        setString("USERUID", uuid)
    }
    return uuid
}

fun getVerName(): String {
    val context = FBApplication.appContext
    // Kept as the result when the package lookup throws NameNotFoundException.
    var versionName = "1.0"
    try{
        versionName = context.packageManager.
        getPackageInfo(context.packageName, 0).versionName
    }catch (e : PackageManager.NameNotFoundException){
        e.printStackTrace()
    }
    return versionName
}

fun clearData() {
    GlobalData.setStudent(null)
    setString("PHONENUMBER", "")
    setString("PASSWORD", "")
    setString("STUDENT_ID", "")
}

fun getUploadAnswerKey(): String {
    // With no current student the key prefix is "answer_", so it is shared by everyone who uploads
    // without a student.
    val student = GlobalData.getStudent() ?: return "answer_"
    return student.id + "_"
}

fun getUploadTag(): String {
    // Tag format is studentId_date; with no student the fixed "100000" is used.
    val student = GlobalData.getStudent() ?: return "100000"
    return student.id + "_" + DateChecker.getDate()
}

/**
 * Stored margins read 0 if never set, so the result is then just the fixed dp offset converted by
 * dp2px.
 */
fun getEntranceTestMarginRight(): Int {
    return getInt("ENTRANCE_TEST_MARGIN_RIGHT", 0) +
            DensityUtils.dp2px(FBApplication.appContext, 145f)
}

fun getEntranceTestMarginTop(): Int {
    return getInt("ENTRANCE_TEST_MARGIN_TOP", 0) +
            DensityUtils.dp2px(FBApplication.appContext, 26f)
}

fun getRaceToFirstMarginLeft(): Int {
    // Half the stored big-view width, minus a 122dp offset, shifted by the same right margin the
    // entrance test uses.
    return getInt("ONLINE_BIG_VIEW_WIDTH", 0) / 2 -
            DensityUtils.dp2px(FBApplication.appContext, 122f) +
            getInt("ENTRANCE_TEST_MARGIN_RIGHT", 0)
}

fun getRaceToFirstMarginTop(): Int {
    return getInt("ENTRANCE_TEST_MARGIN_TOP", 0) +
            DensityUtils.dp2px(FBApplication.appContext, 35f)
}

fun getRaceToFirstMarginRight(): Int {
    return getInt("ENTRANCE_TEST_MARGIN_RIGHT", 0) +
            DensityUtils.dp2px(FBApplication.appContext, 158f)
}

fun getRaceToFirstMarginBottom(): Int {
    return getInt("ENTRANCE_TEST_MARGIN_TOP", 0) +
            DensityUtils.dp2px(FBApplication.appContext, 30f)
}

fun clearAppExternalDirs() {
    // When getExternalFilesDir returns null, the path handed on is the text "null".
    val pictures =
            FBApplication.appContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
    clearExternalFiles(pictures?.absolutePath.toString())
    val downloads =
            FBApplication.appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
    clearExternalFiles(downloads?.absolutePath.toString())
}

fun clearExternalFiles(dirPath: String) {
    (CoroutineScope(Dispatchers.IO + SupervisorJob())).launch {
        try {
            val dirFile = File(dirPath)
            val dirPics = dirFile.listFiles()
            dirPics?.let {
                for (pic in it) {
                    try {
                        pic.delete()
                    } catch (e: Throwable) {
                        // 单个文件删除失败时继续删除其余文件
                    }
                }
            }
        } catch (e: Throwable) {
            // 目录不可读时忽略
        }
    }
}

fun getTimeString(time: Int): String {
    // Converts seconds to HH:MM:SS, for example 3725 gives hour 1, minute 2, second 5, so
    // "01:02:05". Hours are not wrapped, so 360000 gives "100:00:00".
    val second = time % 60
    val minute = time / 60 % 60
    val hour = time / 3600
    var timeString = ""
    timeString += if (hour < 10) "0$hour:" else hour.toString() + ":"
    timeString += if (minute < 10) "0$minute:" else minute.toString() + ":"
    timeString += if (second < 10) "0$second" else second.toString()
    return timeString
}

/**
 * 获取学生流地址s
 */
fun getStudentStreamId(): String {
    // "DEFAULT_SID" applies only when getString falls back to its default.
    return "stu_" + getString("STUDENT_ID", "DEFAULT_SID")
}

/**
 * 获取学生姓名
 */
fun getStudentName(): String {
    var student = GlobalData.getStudent()?.name
    // Also covers a missing student, because the safe call leaves the name null.
    if (student.isNullOrEmpty()) {
        student = "***"
    }
    return student
}

/**
 * 获取学生年级：小六，初一
 */
fun getGradeText(student: Student): String {
    var gradeStudent = ""
    try {
        //取最多两条数据显示
        val len = min(student.grade.size, 2)
        for (i in 0 until len) {
            val gradeId = student.grade[i]
            var remoteGrade: String? = ""
            //取接口value，接口里取不到，取设置错误本地value
            if (gradeId >= 0 && gradeId < GlobalData.gradeRemote.size) {
                remoteGrade = GlobalData.gradeRemote[gradeId]
            }
            if (remoteGrade.isNullOrEmpty() && gradeId >= 0 && gradeId < GlobalData.gradeLocal.size) {
                remoteGrade = GlobalData.gradeLocal[gradeId]
            }
            if (!remoteGrade.isNullOrEmpty()) {
                gradeStudent += remoteGrade
                gradeStudent += "、"
            }
        }
        // Removes the separator left after the last entry, for example "A、B、" becomes "A、B".
        if (gradeStudent.endsWith("、")) {
            gradeStudent = gradeStudent.substring(0, gradeStudent.length - 1)
        }
        return gradeStudent
    }catch (e : Exception){
        return gradeStudent
    }
}

/**
 * 获取学生年级的扩展写法，如 student.getGradeText()
 */
@JvmName("getGradeTextOf")
fun Student.getGradeText(): String = getGradeText(this)

/**
 * 获取学生城市
 */
fun getReginText(student: Student): String {
    var studentRegion = ""
    //取最多两条数据显示
    val len = min(student.region.size, 2)
    for (i in 0 until len) {
        val regionId = student.region[i]
        var remoteRegion: String? = ""
        // Only ids that are keys of regionLocal are considered, even if regionRemote has an entry
        // for them.
        if (GlobalData.regionLocal.containsKey(regionId)) {
            //取接口value，接口里取不到，取设置错误本地value
            remoteRegion = GlobalData.regionRemote[regionId]
            if (remoteRegion.isNullOrEmpty()) {
                remoteRegion = GlobalData.regionLocal[regionId]
            }
            if (!remoteRegion.isNullOrEmpty()) {
                studentRegion += remoteRegion
                studentRegion += "、"
            }
        }
    }
    if (studentRegion.endsWith("、")) {
        studentRegion = studentRegion.substring(0, studentRegion.length - 1)
    }
    return studentRegion
}

/**
 * 获取入门测倒计时
 */
fun getEntranceTestTime(time: Int): Int {
    // Computes current epoch seconds minus time. For example a time 30 seconds in the past yields
    // 30, and a time in the future yields 0.
    val remainTime = (System.currentTimeMillis() / 1000 - time).toInt()
    return if (remainTime < 0) 0 else remainTime
}

/**
 * 获取入门测进入记录
 */
fun getEntranceTestKey(id: String) : String {
    // Includes the student stream id, so each student keeps a separate count for the same test id.
    return "ENTRANCE_TEST_" + id + "_" + getStudentStreamId()
}

fun getEntranceTestCount(id: String) : Int {
    return getInt(getEntranceTestKey(id), 0)
}

fun setEntranceTestCount(id: String, count: Int) {
    setInt(getEntranceTestKey(id), count)
}

fun parseInt(str: String?): Int {
    try {
        // Null, blank or non-numeric input yields 0. For example "12a" and " 5" both return 0,
        // since toInt does not trim whitespace.
        return str?.toInt() ?: 0
    } catch (e : java.lang.Exception) {
        // 非数字时返回 0
    }
    return 0
}

fun parseLong(str: String?): Long {
    try {
        return str?.toLong() ?: 0L
    } catch (e : java.lang.Exception) {
        // 非数字时返回 0
    }
    return 0
}

/**
 * 当前学生 id，未选学生时为空串
 */
fun getStudentId(): String = getString("STUDENT_ID", "") ?: ""

fun getUploadActionKey(): String {
    var id = getString("STUDENT_ID", "")
    if (id.isNullOrEmpty()) {
        // Without a selected student the device id keys the upload, so actions are still grouped
        // per device.
        id = DeviceUtils.getDeviceId(FBApplication.appContext)
    }
    return id!!
}

fun setOnClickListener(vararg v: View?, block: View.() -> Unit) {
    // One listener is shared by all views; null entries are skipped, and block runs with the
    // clicked view as its receiver.
    val listener = View.OnClickListener { view ->
        view.block()
    }
    v.forEach {
        it?.setOnClickListener(listener)
    }
}

fun getSubject(tag: Int?): Int {
    // Literal branches are checked first, so a CourseConstants id equal to 0–11 would match an
    // earlier branch. Null and unknown tags fall back to the history icon.
    return when (tag) {
        0 -> R.mipmap.course_chinese
        1, 11 -> R.mipmap.course_mathematics
        2 -> R.mipmap.course_english
        3 -> R.mipmap.course_physical
        4 -> R.mipmap.course_chemical
        5 -> R.mipmap.course_biological
        6 -> R.mipmap.course_geographic
        7 -> R.mipmap.course_history
        8 -> R.mipmap.course_political
        9, 10 -> R.mipmap.course_english
        CourseConstants.Ids.getQuestionId() -> R.mipmap.course_question
        CourseConstants.Ids.vipSubject -> R.mipmap.course_vip
        else -> R.mipmap.course_history
    }
}

fun hasCamera(context: Context): Boolean {
    val pm: PackageManager = context.packageManager
    // True if either camera feature is declared or any activity handles video capture, so a device
    // without a camera but with such an app still returns true.
    val hasCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) ||
            pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
    val intent = Intent()
    intent.action = MediaStore.ACTION_VIDEO_CAPTURE
    val componentName = intent.resolveActivity(context.packageManager)
    return hasCamera || componentName != null
}

/**
 * 判断通知是否开启
 */
fun areNotificationsEnabled(context: Context): Boolean {
    // Android N and later ask NotificationManager directly. KitKat up to M call
    // AppOpsManager.checkOpNoThrow by reflection with the OP_POST_NOTIFICATION code, and older
    // versions always return true.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        val manager: NotificationManager =
            context.getSystemService(NotificationManager::class.java)
        return manager.areNotificationsEnabled()
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        val mAppOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val pkg = context.packageName
        val uid = context.applicationInfo.uid
        var ret = true
        try {
            val checkOpNoThrowMethod: Method = mAppOps.javaClass.getMethod(
                "checkOpNoThrow", Integer.TYPE, Integer.TYPE, String::class.java
            )
            val opPostNotification = mAppOps.javaClass.getDeclaredField("OP_POST_NOTIFICATION")
            // The field is static, so the object passed to get is ignored and the op code itself
            // is read.
            val value = opPostNotification[Int::class.java] as Int
            ret = checkOpNoThrowMethod.invoke(
                mAppOps,
                value,
                uid,
                pkg
            ) as Int == AppOpsManager.MODE_ALLOWED
            return ret
        } catch (e: NoSuchMethodException) {
        } catch (e: NoSuchFieldException) {
        } catch (e: InvocationTargetException) {
        } catch (e: IllegalAccessException) {
        } catch (e: RuntimeException) {
        }
        // 反射失败时视为已开启
        return ret
    }
    return true
}

/**
 * 打开设置页：appDetails 为 true 时打开本应用的详情页（可在其中授予权限），否则打开系统设置
 */
fun openSettingsPage(activity: Activity, appDetails: Boolean) {
    // The package URI targets this app's own details screen; without it the general settings
    // screen opens.
    val intent = if (appDetails) {
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
    } else {
        Intent(Settings.ACTION_SETTINGS)
    }
    activity.startActivity(intent)
}
