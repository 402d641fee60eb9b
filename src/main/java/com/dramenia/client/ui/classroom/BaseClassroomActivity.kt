package com.dramenia.client.ui.classroom

import android.content.Intent
import android.content.res.Resources
import android.media.AudioManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.dramenia.base.ui.BaseActivity
import com.dramenia.client.config.Constant
import com.dramenia.client.event.ExitClassEvent
import com.dramenia.client.socket.SocketController
import com.dramenia.client.ui.widget.ViewLive
import com.dramenia.client.util.FBPreloadUtil
import com.dramenia.client.util.getStudentName
import com.dramenia.client.util.getStudentStreamId
import com.dramenia.client.util.hasCamera
import com.dramenia.client.util.showToast
import com.dramenia.client.util.toTakePhotoActivityForResult
import com.dramenia.client.viewmodel.FBClassRoomViewModel
import com.dramenia.client.viewmodel.FBUploadActionViewModel
import com.google.gson.JsonObject
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zego.zegoavkit2.audioplayer.ZegoAudioPlayer
import com.zego.zegoliveroom.ZegoLiveRoom
import com.zego.zegoliveroom.callback.IZegoRoomCallback
import com.zego.zegoliveroom.constants.ZegoConstants
import com.zego.zegoliveroom.entity.ZegoStreamInfo
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.jessyan.autosize.AutoSizeCompat
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Calendar

/**
 * A live small-group classroom: reads the lesson from the intent, joins the classroom socket and the
 * Zego room (as audience, publishing the student's own stream), and hands their events to the hooks.
 * It also keeps the exit dialog, the full-screen state, the class times and the counters.
 */
abstract class BaseClassroomActivity : BaseActivity() {

    companion object {
        /** Zego app id and sign: the product's are not in the tree. */
        private const val ZEGO_APP_ID = 0L
        private val ZEGO_APP_SIGN = ByteArray(32)

        /** The ready sound and animation play when the teacher arrives within this time of class begin. */
        private const val READY_SECONDS = 60L
        private const val TAKE_PHOTO_REQUEST = 1001
    }

    private val roomViewModel: FBClassRoomViewModel by viewModel()
    private val zegoLiveRoom = ZegoLiveRoom()
    private val teacherStreamLiveData = MutableLiveData<String>()
    private var audioPlayer: ZegoAudioPlayer? = null
    private var exitDialog: AlertDialog? = null

    private var roomId = ""
    private var classInfo = ""
    private var classBeginTime = 0L
    private var classEndTime = 0L
    private var enterTime = 0L
    private var classDuration = 0L
    private var lastMicInfo = ""
    private var uploadType = Constant.UPLOAD_HOMEWORK
    private var turnOnMicCount = 0
    private var pictureCount = 0
    private var resolutionStartTime = 0L
    private var resolutionDuration = 0
    private var fullScreen = false
    private var uiLocked = false
    private var loginRoom = false
    private var classFinished = false
    private var openingCamera = false

    private val audioFocusListener = AudioManager.OnAudioFocusChangeListener {
        if (it == AudioManager.AUDIOFOCUS_LOSS) audioLostAction()
    }

    protected abstract fun getLayoutId(): Int

    protected abstract fun initViews()

    protected open fun initObserve() {
        roomViewModel.classRoomIp.observe(this, Observer { connectSocket(it) })
    }

    protected open fun initListener() {
    }

    /** Installs the socket callbacks; runs before the socket connects. */
    protected abstract fun registerSocketCallback()

    protected open fun handleAudienceLoginRoomSuccess(infos: Array<out ZegoStreamInfo>?) {
        publishStream()
    }

    protected abstract fun handleStreamAdded(listStream: Array<out ZegoStreamInfo>?, roomID: String?)

    protected abstract fun handleStreamDeleted(listStream: Array<out ZegoStreamInfo>?, roomID: String?)

    protected abstract fun checkShouldPlayStreams(listStream: Array<out ZegoStreamInfo>?)

    protected abstract fun publishStream()

    protected open fun handlePublishSucc(streamId: String?, info: HashMap<String, Any>) {
    }

    protected abstract fun handlePlaySucc(streamId: String)

    protected abstract fun handlePlayStop(error: Int, streamId: String)

    protected abstract fun stopAllStream(isClose: Boolean)

    /** The app went to the background; isLoginInForeground: the Zego room was joined. */
    protected open fun appBackground(isLoginInForeground: Boolean) {
    }

    /** Reports the teacher and group streams with minutes at the current quality. */
    protected abstract fun updateResolution(minutes: Int)

    /** Another app took the audio. */
    protected abstract fun audioLostAction()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        roomId = intent.getStringExtra("ROOM_ID") ?: ""
        classInfo = intent.getStringExtra("ROOM_HANDOUT_NAME") ?: ""
        classBeginTime = (intent.extras?.get("CLASS_STARTTIME") as? Number)?.toLong() ?: 0L
        classEndTime = (intent.extras?.get("CLASS_ENDTIME") as? Number)?.toLong() ?: 0L
        enterTime = System.currentTimeMillis() / 60000
        setContentView(FBPreloadUtil.getViewFromPool(getLayoutId()) ?: layoutInflater.inflate(getLayoutId(), null))
        initViews()
        initObserve()
        initListener()
        @Suppress("DEPRECATION")
        (getSystemService(AUDIO_SERVICE) as AudioManager)
            .requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        roomViewModel.getIP(roomId)
        loginZegoRoom()
    }

    /**
     * The room's socket host is under "ip2", its port under "port2" (Constant.SOCKET_PORT when absent);
     * without a host, asks again later.
     */
    private fun connectSocket(ips: JsonObject) {
        val ip = if (ips.has(Constant.CLASSROOM_SOCKET_TAG)) ips.get(Constant.CLASSROOM_SOCKET_TAG).asString else ""
        val port = if (ips.has("port2")) ips.get("port2").asString else Constant.SOCKET_PORT
        if (ip.isEmpty()) {
            launch {
                delay(Constant.RETRY_DELAY)
                if (!classFinished) roomViewModel.getIP(roomId)
            }
            return
        }
        registerSocketCallback()
        SocketController.setIP(ip)
            .setPort(port)
            .setRoomId(roomId)
            .start()
    }

    private fun loginZegoRoom() {
        ZegoLiveRoom.setUser(getPublishStreamId(), getStudentName())
        zegoLiveRoom.initSDK(ZEGO_APP_ID, ZEGO_APP_SIGN)
        zegoLiveRoom.setZegoRoomCallback(object : IZegoRoomCallback {
            override fun onKickOut(reason: Int, roomID: String?) {
                showToast(Constant.CLASS_KICK_OUT)
                finishSelf()
            }

            override fun onDisconnect(errorCode: Int, roomID: String?) {
                showToast(Constant.CLASS_NET_OUT)
            }

            override fun onStreamUpdated(type: Int, listStream: Array<ZegoStreamInfo>?, roomID: String?) {
                if (type == ZegoConstants.StreamUpdateType.Added) {
                    handleStreamAdded(listStream, roomID)
                } else if (type == ZegoConstants.StreamUpdateType.Deleted) {
                    handleStreamDeleted(listStream, roomID)
                }
            }
        })
        zegoLiveRoom.setZegoLivePlayerCallback { stateCode, streamID ->
            if (stateCode == 0) handlePlaySucc(streamID) else handlePlayStop(stateCode, streamID)
        }
        zegoLiveRoom.setZegoLivePublisherCallback { stateCode, streamID, streamInfo ->
            if (stateCode == 0) handlePublishSucc(streamID, streamInfo)
        }
        zegoLiveRoom.loginRoom(roomId, ZegoConstants.RoomRole.Audience) { errorCode, streamList ->
            if (errorCode == 0) {
                loginRoom = true
                handleAudienceLoginRoomSuccess(streamList)
            } else {
                hideLoading()
                showToast(Constant.ZEGO_SERVER_FAIL)
            }
        }
    }

    /**
     * Shows the student's camera in view and publishes it as the student's stream, microphone muted
     * until the teacher opens it.
     */
    fun startPublish(view: ViewLive?) {
        view?.streamID = getPublishStreamId()
        view?.showName = getStudentName()
        view?.setMicState(Constant.MIC_CLOSE)
        zegoLiveRoom.muteAudioPublish(true)
        zegoLiveRoom.setPreviewView(view?.contentView)
        zegoLiveRoom.startPreview()
        zegoLiveRoom.startPublishing(getPublishStreamId(), getStudentName(), ZegoConstants.PublishFlag.JoinPublish)
    }

    fun showExitDialog() {
        exitDialog = AlertDialog.Builder(this)
            .setMessage("确定要退出课堂吗？")
            .setCancelable(false)
            .setPositiveButton("退出") { _, _ -> LiveEventBus.get<ExitClassEvent>("EXITCLASSROOM").post(ExitClassEvent(true)) }
            .setNegativeButton("取消") { _, _ -> LiveEventBus.get<ExitClassEvent>("EXITCLASSROOM").post(ExitClassEvent(false)) }
            .show()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /** Full screen hides the system bars; nothing changes while the UI is locked. */
    fun setFullScreen(fullScreen: Boolean) {
        if (uiLocked) return
        this.fullScreen = fullScreen
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            hideNavigationBar()
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            showNavigationBar()
        }
    }

    fun setUILocked(locked: Boolean) {
        uiLocked = locked
    }

    fun isUIHidden() = fullScreen

    /** Changing quality needs the teacher's stream. */
    fun isChangeRadioDisabled() = teacherStreamLiveData.value.isNullOrEmpty()

    /**
     * A homework photo: counted, then taken and uploaded by UploadImgActivity.
     */
    fun takePicture(eventCode: String, failEventCode: String) {
        FBUploadActionViewModel.uploadAction(roomId, eventCode)
        if (!hasCamera(this)) {
            showToast(Constant.NO_CAMERA)
            FBUploadActionViewModel.uploadAction(roomId, failEventCode)
            return
        }
        pictureCount++
        openCamera()
    }

    /**
     * Takes a photo and uploads it (upload type 1 homework, 2 entrance test); the URL comes back in
     * onActivityResult.
     */
    fun openCamera() {
        openingCamera = true
        toTakePhotoActivityForResult(this, UploadImgActivity::class.java, TAKE_PHOTO_REQUEST, roomId, uploadType)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == TAKE_PHOTO_REQUEST) openingCamera = false
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onStop() {
        super.onStop()
        if (!isFinishing) appBackground(loginRoom)
    }

    /** Class has begun: the teacher's stream is live; reports the streams at the current quality. */
    fun onClassBegin() {
        updateResolution(resolutionDuration)
    }

    /** The teacher's stream is gone: reports the streams and time at the current quality. */
    fun onTeacherLeft() {
        updateResolution(resolutionDuration)
    }

    /**
     * Leaves the class: the quality report, every stream, the Zego room and the socket.
     */
    protected open fun finishSelf() {
        if (classFinished) return
        classFinished = true
        exitDialog?.dismiss()
        updateResolution(resolutionDuration)
        stopAllStream(true)
        logout()
        SocketController.disconnect()
    }

    protected open fun logout() {
        zegoLiveRoom.stopPreview()
        zegoLiveRoom.stopPublishing()
        zegoLiveRoom.logoutRoom()
        zegoLiveRoom.unInitSDK()
        loginRoom = false
    }

    override fun onDestroy() {
        @Suppress("DEPRECATION")
        (getSystemService(AUDIO_SERVICE) as AudioManager).abandonAudioFocus(audioFocusListener)
        if (!classFinished) {
            classFinished = true
            logout()
            SocketController.disconnect()
        }
        super.onDestroy()
    }

    /** Layouts are sized for a screen 540 high. */
    override fun getResources(): Resources {
        try {
            AutoSizeCompat.autoConvertDensity(super.getResources(), Constant.DESIGN_WIDTH, false)
        } catch (ignore: Throwable) {
        }
        return super.getResources()
    }

    fun getClassRoomViewModel() = roomViewModel

    fun getZegoLiveRoom() = zegoLiveRoom

    fun getTeacherStreamLiveData() = teacherStreamLiveData

    fun getRoomId() = roomId

    /** The lesson's title. */
    fun getClassInfo() = classInfo

    fun getPublishStreamId() = getStudentStreamId()

    /** Seconds since today's midnight, as the lesson's begin time is given. */
    fun getCurrentTime(): Long {
        val midnight = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        return (System.currentTimeMillis() - midnight.timeInMillis) / 1000
    }

    fun getClassBeginTime() = classBeginTime

    fun getClassReadyTime() = classBeginTime - READY_SECONDS

    fun isClassFinished() = classFinished || (classEndTime > 0 && getCurrentTime() > classEndTime)

    fun isOpeningCamera() = openingCamera

    /** Minutes since the epoch when the class was entered. */
    fun getEnterTime() = enterTime

    fun setClassDuration(duration: Long) {
        classDuration = duration
    }

    fun getClassDuration() = classDuration

    fun getLastMicInfo() = lastMicInfo

    fun setLastMicInfo(info: String) {
        lastMicInfo = info
    }

    fun getUploadType() = uploadType

    fun setUploadType(type: Int) {
        uploadType = type
    }

    fun getTurnOnMicCount() = turnOnMicCount

    fun setTurnOnMicCount(count: Int) {
        turnOnMicCount = count
    }

    fun getPictureCount() = pictureCount

    fun getAudioPlayer() = audioPlayer

    fun setAudioPlayer(player: ZegoAudioPlayer) {
        audioPlayer = player
    }

    /** Seconds since the epoch when the current quality began. */
    fun getResolutionStartTime() = resolutionStartTime

    fun setResolutionStartTime(time: Long) {
        resolutionStartTime = time
    }

    fun setResolutionDuration(minutes: Int) {
        resolutionDuration = minutes
    }
}
