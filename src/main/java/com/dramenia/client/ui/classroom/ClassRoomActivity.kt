/*
 * Runs a live classroom screen: the teacher's video plays in the large view, group classmates'
 * video fills up to five small views, and other on-stage classmates play as audio only, while the
 * student's own stream is published into the first view. Socket callbacks set up in
 * registerSocketCallback drive mic state, group membership, race-to-first, photo answering and the
 * entrance test. Zego stream callbacks feed checkShouldPlayStreams, handleStreamDeleted and
 * handlePlayStop, and these share the lists of stream IDs kept here. The teacher stream LiveData
 * acts as a gate: group streams are played only while it holds a non-empty ID, and an empty value
 * puts the room back to its waiting state. Counters gathered during the lesson are sent as action
 * events, most of them together in finishSelf.
 */
package com.dramenia.client.ui.classroom

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.dramenia.base.config.getInt
import com.dramenia.base.config.setInt
import com.dramenia.client.R
import com.dramenia.client.bean.ClassroomMicItem
import com.dramenia.client.bean.GroupItem
import com.dramenia.client.config.Constant
import com.dramenia.client.config.UserSession
import com.dramenia.client.event.ChangeRadioEvent
import com.dramenia.client.event.ExitClassEvent
import com.dramenia.client.event.RtoFEvent
import com.dramenia.client.event.UploadEntranceTestEvent
import com.dramenia.client.stream.AudioPlayerManager
import com.dramenia.client.anim.ClassReadyAnimation
import com.dramenia.client.socket.SocketController
import com.dramenia.client.ui.dialog.ChangeRatioDialog
import com.dramenia.client.ui.widget.ClassRoomImageView
import com.dramenia.client.ui.widget.EntranceTestView
import com.dramenia.client.ui.widget.QFrameLayout
import com.dramenia.client.ui.widget.RoundOutlineProvider
import com.dramenia.client.ui.widget.ViewLive
import com.dramenia.client.util.NetworkUtils
import com.dramenia.client.util.ParseData
import com.dramenia.client.util.getEntranceTestCount
import com.dramenia.client.util.getEntranceTestTime
import com.dramenia.client.util.getRaceToFirstMarginLeft
import com.dramenia.client.util.getRaceToFirstMarginTop
import com.dramenia.client.util.getStudentStreamId
import com.dramenia.client.util.setEntranceTestCount
import com.dramenia.client.util.showDefaultToast
import com.dramenia.client.util.showToast
import com.dramenia.client.utils.DensityUtils
import com.dramenia.client.utils.StringUtils
import com.dramenia.client.viewmodel.FBUploadActionViewModel
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zego.zegoavkit2.audioplayer.ZegoAudioPlayer
import com.zego.zegoliveroom.entity.ZegoStreamInfo
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.jessyan.autosize.AutoSizeCompat
import java.util.ArrayList
import java.util.HashMap
import java.util.Timer
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Declared open, with protected open stream-release helpers, so a subclass can replace how streams
 * and views are torn down.
 */
open class ClassRoomActivity : BaseClassroomActivity() {

    /**
     * Coroutine job for the delayed entrance test retry; it is cancelled before every new upload
     * and in finishSelf, so at most one retry is pending.
     */
    private var uploadEntranceJob: Job? = null
    private var changeRadioDialog: ChangeRatioDialog? = null
    /**
     * Started when the entrance test appears and cancelled when it hides or the activity finishes;
     * it runs EntranceTestTimerTask once a second.
     */
    private var updateEntranceTestTimer: Timer? = null
    /**
     * Set from getEntranceTestTime(extraTime) each time the entrance test view turns visible;
     * unlike the other counters it is not private.
     */
    var updateEntranceTestCount = 0
    /**
     * Held in whole minutes since the epoch (millis / 60000), so the finish event reports
     * truncated minutes: starting at minute 100.9 (stored 100) and ending at 103.2 (103) gives
     * time 3.
     */
    private var updateEntranceTestStartTime = 0L
    /**
     * Restored per room by getEntranceTestCount when the test opens, and saved back with
     * setEntranceTestCount after each successful photo submission.
     */
    private var uploadEntranceTestCount = 0
    /**
     * Last uploaded answer URL, kept so a retry resends the same URL.
     */
    private var entranceUrl: String? = null
    /**
     * Number of group streams playing right now; uploadMaxPartner keeps its highest value, which
     * finishSelf reports as partner.
     */
    private var uploadPartner = 0
    private var uploadMaxPartner = 0
    /**
     * Counters for race-to-first taps, hand-ups and clarity changes, sent only in the final
     * OS_class_state event.
     */
    private var uploadRush = 0
    private var uploadHandup = 0
    private var uploadResolution = 0
    /**
     * Set whenever the set of playing group streams changes, so the next mic-info and online-info
     * messages are processed even if their text matches the last one; each handler clears its own
     * flag afterwards.
     */
    private var playingGroupChanged = false
    private var playingGroupChangedOnline = false
    /**
     * Five small views in fixed order; getFreeViewLive fills them from the front and
     * releaseLiveView compacts them, so busy views always come before free ones.
     */
    private val listViewLive = ArrayList<ViewLive>()

    /**
     * Persisted clarity choice, default 1; the value 1 gets one label and quality argument 1, and
     * any other value gets the other label and argument 0.
     */
    private var roomRadio = getInt("CLASSROOM_RADIO", 1)
    /**
     * Last raw online-classmates payload, used to skip repeated messages; cleared when the class
     * begins and when streams stop.
     */
    private var lastClassmateInfo = ""

    /**
     * Written directly inside the group-info socket callback, which, unlike the other callbacks,
     * is not wrapped in MainScope().launch, and read later inside coroutines.
     */
    @Volatile
    private var lastGroupData = ""

    /**
     * Members of the student's group minus the student's own stream ID, rebuilt on every
     * checkShowGroupView.
     */
    private var groupList = CopyOnWriteArrayList<GroupItem>()

    /**
     * 存储播放的小组同学的流名列表
     */
    private var playingGroupStreamIds = CopyOnWriteArrayList<String>()
    /**
     * Audio-only streams of on-stage classmates outside the group; allStreamIds holds every
     * non-teacher stream Zego has announced and not yet deleted or stopped, and it is matched
     * again against groupList whenever the group changes.
     */
    private var playingClassmatesStreamIds = CopyOnWriteArrayList<String>()
    private var allStreamIds = CopyOnWriteArrayList<String>()

    override fun getLayoutId(): Int {
        return R.layout.activity_classroom
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The loading overlay stays until handleAudienceLoginRoomSuccess or logout hides it.
        showLoading(true, "正在加载课堂内容…")
    }

    override fun initViews() {
        initViewList()
        // Outline clipping needs API 21, so older devices get a low-resolution background on a
        // different view instead of the 55 dp rounded state image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val roundRadius = DensityUtils.dp2px(this, 55f)
            findViewById<ClassRoomImageView>(R.id.iv_classstate).outlineProvider = RoundOutlineProvider(roundRadius)
            findViewById<ClassRoomImageView>(R.id.iv_classstate).clipToOutline = true
        } else {
            findViewById<ClassRoomImageView>(R.id.iv_classfg).setImageResource(R.drawable.classin_textview_bg_low)
        }
        // The button label follows the clarity stored from an earlier session.
        if (roomRadio == 1) {
            findViewById<TextView>(R.id.change_radio).text = "超清"
        } else {
            findViewById<TextView>(R.id.change_radio).text = "高清"
        }
    }

    override fun initObserve() {
        super.initObserve()
        // An empty result from the upload LiveData counts as a failed entrance test upload and
        // schedules a retry.
        getClassRoomViewModel().upload.observe(this, Observer { retrySendEntranceTest(it) })
    }

    override fun onResume() {
        // Every resume returns to full screen with the bottom popup hidden.
        hideUI()
        super.onResume()
    }

    /**
     * 弹出底部布局
     */
    private fun showUI() {
        setFullScreen(false)
        findViewById<RelativeLayout>(R.id.rl_pop).visibility = View.VISIBLE
    }

    private fun hideUI() {
        setFullScreen(true)
        // Hiding the popup also lifts any UI lock.
        setUILocked(false)
        findViewById<RelativeLayout>(R.id.rl_pop).visibility = View.GONE
    }

    private fun initViewList() {
        // Order matters: releaseLiveView shifts streams toward lower indexes of this list.
        listViewLive.add(findViewById(R.id.vl_view2))
        listViewLive.add(findViewById(R.id.vl_view3))
        listViewLive.add(findViewById(R.id.vl_view4))
        listViewLive.add(findViewById(R.id.vl_view5))
        listViewLive.add(findViewById(R.id.vl_view6))
    }

    override fun initListener() {
        //点击退出按钮
        findViewById<ImageView>(R.id.exit).setOnClickListener {
            showExitDialog()
            FBUploadActionViewModel.uploadAction(getRoomId(), "OS_class_back")
        }
        //点击切换清晰度按钮
        findViewById<TextView>(R.id.change_radio).setOnClickListener {
            // Clarity can only be changed when online and when isChangeRadioDisabled() allows it;
            // the chosen value comes back through the CHANGERADIO event.
            if (NetworkUtils.isConnected(this)) {
                if (!isChangeRadioDisabled()) {
                    setUILocked(true)
                    showChangeRadioDialog()
                    setUILocked(false)
                }
            } else {
                showToast("网络异常，请先检查网络~", false)
            }
        }
        //拍照上传
        findViewById<ImageView>(R.id.takepicture).setOnClickListener {
            setUploadType(Constant.UPLOAD_HOMEWORK)
            takePicture("OS_class_picture", "OS_class_picture_f")
        }
        //点击举手
        findViewById<ImageView>(R.id.handup).setOnClickListener {
            // The hand-up is sent over the socket even when offline and the counter always rises,
            // but the analytics event is sent only when connected.
            if (NetworkUtils.isConnected(this)) {
                showToast("真棒，你正在积极举手哦~", false)
                SocketController.sendHandsUp()
                FBUploadActionViewModel.uploadAction(getRoomId(), "OS_class_handup")
            } else {
                showToast("网络异常，请先检查网络~", false)
                SocketController.sendHandsUp()
            }
            uploadHandup++
        }
        //点击屏幕切换popUp
        findViewById<QFrameLayout>(R.id.main_content).setOnClickListener {
            // Tapping the content area toggles the bottom popup.
            if (isUIHidden()) {
                showUI()
            } else {
                hideUI()
            }
        }

        // changeRoomState runs for every teacher stream ID posted; the empty value posted at once
        // shows the pre-class state image until a teacher stream plays.
        getTeacherStreamLiveData().observe(this, Observer { changeRoomState(it) })
        getTeacherStreamLiveData().postValue("")

        // The exit dialog's answer arrives through this event; only a confirmed exit finishes the
        // activity.
        LiveEventBus.get("EXITCLASSROOM", ExitClassEvent::class.java).observe(this, Observer {
            if (it.isExit) {
                finishSelf()
                FBUploadActionViewModel.uploadAction(getRoomId(), "OS_class_back_confirm")
            } else {
                FBUploadActionViewModel.uploadAction(getRoomId(), "OS_class_back_cancel")
            }
        })

        LiveEventBus.get("CHANGERADIO", ChangeRadioEvent::class.java).observe(this, Observer { changeRadio(it.mRadio) })

        // The race-to-first button posts this event, so every tap sends a socket message and
        // raises the rush counter.
        LiveEventBus.get("RACETOFIRST", RtoFEvent::class.java).observe(this, Observer {
            raceToFirst()
        })

        LiveEventBus.get("UPLOADENTRANCETEST", UploadEntranceTestEvent::class.java).observe(this, Observer {
            // The upload type set here sends the camera result to the entrance test branch of
            // onActivityResult.
            setUploadType(Constant.UPLOAD_ENTRANCETEST)
            openCamera()
            FBUploadActionViewModel.uploadAction(getRoomId(), "OS_class_exam_in_submit")
        })
        super.initListener()
    }

    private fun initEntranceTest(extraTime: Int) {
        // Repeated start messages do nothing while the view is visible, so the timer and counters
        // reset only when the test first appears.
        if (findViewById<EntranceTestView>(R.id.et_entrancetest).visibility != View.VISIBLE) {
            findViewById<EntranceTestView>(R.id.et_entrancetest).visibility = View.VISIBLE
            updateEntranceTestCount = getEntranceTestTime(extraTime)
            uploadEntranceTestCount = getEntranceTestCount(getRoomId())
            // Any older timer is cancelled first so two timers never tick at once.
            updateEntranceTestTimer?.cancel()
            updateEntranceTestTimer = null
            updateEntranceTestTimer = Timer()
            // First tick one second after start, then once every second.
            updateEntranceTestTimer?.schedule(EntranceTestTimerTask(this), 1000L, 1000L)
            findViewById<EntranceTestView>(R.id.et_entrancetest).setData(getRoomId(), getClassInfo())
            findViewById<EntranceTestView>(R.id.et_entrancetest).uploadCount = uploadEntranceTestCount
            updateEntranceTestStartTime = System.currentTimeMillis() / 60000
            FBUploadActionViewModel.uploadAction(getRoomId(), "OS_class_exam_in_show")
        }
    }

    private fun hideEntranceTest() {
        // The visibility check makes the toast and the finish event happen once per test, however
        // many end messages arrive.
        if (findViewById<EntranceTestView>(R.id.et_entrancetest).visibility == View.VISIBLE) {
            showToast("进门考已结束~", false)
            findViewById<EntranceTestView>(R.id.et_entrancetest).visibility = View.GONE
            updateEntranceTestTimer?.cancel()
            updateEntranceTestTimer = null
            val time = System.currentTimeMillis() / 60000 - updateEntranceTestStartTime
            FBUploadActionViewModel.uploadAction(
                getRoomId(),
                "OS_class_exam_in_finish",
                "\"time\":\"$time\",\"count\":\"$uploadEntranceTestCount\""
            )
        }
    }

    private fun uploadEntranceTest() {
        // Cancelling the pending retry keeps a manual submission and a scheduled retry from both
        // uploading.
        uploadEntranceJob?.cancel()
        val student = UserSession.getStudent()
        val studentId = student?.id
        // Without a logged-in student ID or an uploaded URL nothing is sent and no retry is
        // scheduled.
        if (studentId != null && entranceUrl != null) {
            getClassRoomViewModel().uploadEntranceTest(getRoomId(), studentId, entranceUrl!!)
        }
    }

    private fun retrySendEntranceTest(result: String) {
        // Only an empty result triggers a retry; this method runs again for each empty result the
        // LiveData emits, so retries repeat while failures continue.
        if (result.isEmpty()) {
            FBUploadActionViewModel.uploadAction(getRoomId(), "OS_class_exam_in_S_fail")
            // Each retry gets a fresh MainScope; only the returned job is kept so it can be
            // cancelled.
            uploadEntranceJob = MainScope().launch {
                try {
                    // Cancellation during the wait ends the coroutine without uploading.
                    delay(Constant.RETRY_DELAY)
                } catch (e: CancellationException) {
                    return@launch
                }
                try {
                    uploadEntranceTest()
                } catch (e: CancellationException) {

                }
            }
        }
    }


    /**
     * 注册Socket消息回调
     */
    override fun registerSocketCallback() {

        // The callbacks below, apart from group info, switch to the main thread with
        // MainScope().launch before touching views.
        SocketController.registerStartTakePhotoCallback { state ->
            MainScope().launch {
                if (state == Constant.STARTTAKEPHOTO) {
                    showToast("开始答题啦~", true)
                    FBUploadActionViewModel.uploadAction(getRoomId(), "OS_class_start_take_photo")
                } else {
                    showToast("拍照答题环节已经结束~", true)
                    FBUploadActionViewModel.uploadAction(getRoomId(), "OS_class_end_take_photo")
                }
            }
        }

        SocketController.registerEntranceTestCallback { state, extraTime ->
            MainScope().launch {
                // Any state other than the start constant closes the entrance test.
                if (state == Constant.ENTRANCETESTSTART) {
                    initEntranceTest(extraTime)
                } else {
                    hideEntranceTest()
                }
            }
        }

        SocketController.registerGroupInfoCallback { result ->
            if (lastGroupData != result) {
                if (lastGroupData.isNotEmpty()) {
                    showDefaultToast("注意，你的小组可能发生了变化哦~")
                }
                lastGroupData = result
                // The group is built only while a teacher stream plays; otherwise
                // checkShouldPlayStreams builds it once the teacher stream appears.
                if (getTeacherStreamLiveData().value?.isNotEmpty() == true) {
                    checkShowGroupView()
                }
            }
        }

        SocketController.registerRaceFirstCallback {
            MainScope().launch {
                showRacefirstView()
            }
        }

        SocketController.registerRaceFirstResultCallback {
            MainScope().launch {
                hideRacefirstView()
            }
        }

        //开麦/禁麦，拉流
        SocketController.registerAllAudioEventCallback { onlineData ->
            MainScope().launch {
                // A message is skipped only when a previous payload exists, the new one matches
                // it, and no group stream changed since.
                if (getLastMicInfo().isNotBlank() && (onlineData == getLastMicInfo() && StringUtils.isSameContent(
                        getLastMicInfo(),
                        onlineData
                    ) && !playingGroupChanged)
                ) {
                    return@launch
                }
                val openAudThroughInfo = ParseData.parseAllMicData(onlineData)
                openAudThroughInfo.forEach {
                    // The student's own entry mutes or unmutes publishing and counts each opening;
                    // group members' entries only change their small view's mic icon; other
                    // entries are ignored here.
                    if (StringUtils.isSameContent(it.streamid, getPublishStreamId()) || getPublishStreamId() == it.streamid) {
                        if (it.mic == Constant.MIC_CLOSE) {
                            findViewById<ViewLive>(R.id.vl_view1)?.setMicState(Constant.MIC_CLOSE)
                            getZegoLiveRoom().muteAudioPublish(true)
                        } else {
                            findViewById<ViewLive>(R.id.vl_view1)?.setMicState(Constant.MIC_OPEN)
                            getZegoLiveRoom().muteAudioPublish(false)
                            setTurnOnMicCount(getTurnOnMicCount() + 1)
                            FBUploadActionViewModel.uploadAction(getRoomId(), "OS_class_open_self_mic")
                        }
                    } else if (playingGroupStreamIds.contains(it.streamid)) {
                        updateGroupMicState(it)
                    }
                }
                // Stored only after processing, so a payload that is later repeated is skipped.
                setLastMicInfo(onlineData)
                playingGroupChanged = false
            }
        }

        //在线同学信息监听,和开麦信息一致进行拉流
        SocketController.registerClassmatesOnlineProcessor { onlineData ->
            MainScope().launch {
                // Processed when there is no previous payload, the payload changed, or the group
                // streams changed.
                if (lastClassmateInfo.isBlank() || (onlineData != lastClassmateInfo) ||
                            !StringUtils.isSameContent(lastClassmateInfo, onlineData) || playingGroupChangedOnline
                ) {
                    val onStage = ParseData.parseOnlineData(onlineData)
                    val onStageStudent = onStage.contains(getPublishStreamId())
                    // Publishing is unmuted only while the student's own stream ID is in the
                    // on-stage list; each processed message that finds the student on stage adds
                    // to the mic count.
                    getZegoLiveRoom().muteAudioPublish(!onStageStudent)
                    if (onStageStudent) {
                        findViewById<ViewLive>(R.id.vl_view1)?.setMicState(Constant.MIC_OPEN)
                        setTurnOnMicCount(getTurnOnMicCount() + 1)
                        FBUploadActionViewModel.uploadAction(getRoomId(), "OS_class_self_on_stage")
                    } else {
                        findViewById<ViewLive>(R.id.vl_view1)?.setMicState(Constant.MIC_CLOSE)
                    }
                    // CopyOnWriteArrayList iterates over a snapshot, so removing entries inside
                    // the loop is allowed.
                    for (id in playingClassmatesStreamIds) {
                        if (onStage.contains(id).not() && id != getPublishStreamId()) {
                            //有用户不在开麦列表中，停止拉流，移除相关记录
                            stopPlayAudio(id)
                            playingClassmatesStreamIds.remove(id)
                        }
                    }
                    // Group members already play with video and sound, so only on-stage classmates
                    // outside the group start as audio-only streams.
                    for (id in onStage) {
                        if (playingGroupStreamIds.contains(id).not() && playingClassmatesStreamIds.contains(id)
                                .not() && id != getPublishStreamId()
                        ) {
                            //新的开麦的同学放到拉流列表中
                            startPlayAudio(id)
                            playingClassmatesStreamIds.add(id)
                        }
                    }
                    // Group mic icons follow on-stage membership: with group streams a and b and
                    // on-stage list [a], a shows open and b closed.
                    for (id in playingGroupStreamIds) {
                        updateGroupMicState(ClassroomMicItem(id, if (onStage.contains(id)) Constant.MIC_OPEN else Constant.MIC_CLOSE))
                    }
                    lastClassmateInfo = onlineData
                    playingGroupChangedOnline = false
                }
            }
        }

    }

    /**
     * If the parsed group is empty, nothing changes; the group name comes from the first entry and
     * the student's own stream is left out of groupList.
     */
    private fun checkShowGroupView() {
        MainScope().launch {
            val groupData = ParseData.parseGroupData(lastGroupData)
            if (groupData.size > 0) {
                groupList.clear()
                val groupName = groupData[0].groupName

                groupData.forEach {
                    if (it.id != getStudentStreamId()) {
                        groupList.add(it)
                    }
                }
                // 如果新的组员列表不包含老的组员直接close
                for (id in playingGroupStreamIds) {
                    var existId = false
                    groupList.forEach { item ->
                        if (id == item.id) {
                            existId = true
                            return@forEach
                        }
                    }
                    if (!existId) {
                        stopPlayStream(id)
                        playingGroupStreamIds.remove(id)
                        uploadPartner--
                    }
                }
                // 新的组员列表包含了老的，对比老的allStreamID
                allStreamIds.forEach {
                    checkShouldPlayStream(it)
                }
                //修改小组名
                if (!groupName.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.tv_group_name).text = groupName
                }
            }
        }
    }

    private fun raceToFirst() {
        SocketController.sendRaceFirst()
        FBUploadActionViewModel.uploadAction(getRoomId(), "OS_class_rush_confirm")
        uploadRush++
    }

    /**
     * 改变小组音频流状态
     */
    private fun updateGroupMicState(item: ClassroomMicItem) {
        // Does nothing when the stream is not in a small view.
        getViewLiveByStreamID(item.streamid)?.setMicState(item.mic)
    }

    override fun handleAudienceLoginRoomSuccess(infos: Array<out ZegoStreamInfo>?) {
        super.handleAudienceLoginRoomSuccess(infos)
        // Streams already in the room are handled once login succeeds.
        hideLoading()
        checkShouldPlayStreams(infos)
    }


    override fun handleStreamAdded(listStream: Array<out ZegoStreamInfo>?, roomID: String?) {
        checkShouldPlayStreams(listStream)
    }

    override fun handleStreamDeleted(listStream: Array<out ZegoStreamInfo>?, roomID: String?) {
        listStream?.let {
            if (it.isNotEmpty()) {
                for (stream in it) {
                    val streamId = stream.streamID
                    //取消订阅其他流
                    if (streamId.startsWith("tch")) {
                        getTeacherStreamLiveData().postValue("")
                        // 老师流，取消拉所有的流
                        onTeacherLeft()
                        stopAllStream(false)
                    }
                    // A deleted group stream frees its view and forces the next mic and online
                    // messages to be processed.
                    if (playingGroupStreamIds.contains(streamId)) {
                        stopPlayStream(streamId)
                        playingGroupStreamIds.remove(streamId)
                        playingGroupChanged = true
                        playingGroupChangedOnline = true
                        uploadPartner--
                    }
                    if (allStreamIds.contains(streamId)) {
                        allStreamIds.remove(streamId)
                    }
                }
            }
        }
    }

    /**
     * 检测流类型，执行相应功能
     */
    override fun checkShouldPlayStreams(listStream: Array<out ZegoStreamInfo>?) {
        listStream?.let {
            if (it.isNotEmpty()) {
                for (streamInfo in it) {
                    val streamID = streamInfo.streamID
                    // The teacher stream goes to the large view; group info that arrived before it
                    // was deferred, so the group is built now.
                    if (streamID.startsWith("tch")) {
                        startPlay(streamID, "")
                        if (lastGroupData.isNotEmpty()) {
                            checkShowGroupView()
                        }
                    } else {
                        // Every student stream is recorded even if it cannot play yet, so a later
                        // group change can pick it up.
                        if (!allStreamIds.contains(streamID)) {
                            allStreamIds.add(streamID)
                        }
                        checkShouldPlayStream(streamID)
                    }
                }
            }
        }
    }

    override fun publishStream() {
        startPublish(findViewById<ViewLive>(R.id.vl_view1))
    }

    /**
     * 拼装multi流额外信息
     */
    override fun handlePublishSucc(streamId: String?, info: HashMap<String, Any>) {
        // After publishing, if the own view holds this stream and both HLS and RTMP URLs are
        // known, a JSON extra info such as {"first":"false","Hls":hls,"rtmp":rtmp} is attached to
        // the stream.
        if (streamId != null && !TextUtils.isEmpty(streamId)) {
            val live = findViewById<ViewLive>(R.id.vl_view1).takeIf { it.streamID == streamId }
            val shareUrlList = getShareUrlList(info)

            if (live != null && shareUrlList.size >= 2) {
                val map = HashMap<String, String>()
                map["first"] = false.toString()
                map["Hls"] = shareUrlList[0]
                map["rtmp"] = shareUrlList[1]
                val gson = Gson()
                val multiStreamExtraInfo = gson.toJson(map)

                getZegoLiveRoom().updateStreamExtraInfo(multiStreamExtraInfo)
            }
        }
    }

    /**
     * 获取返回的地址列表
     */
    private fun getShareUrlList(info: HashMap<String, Any>?): List<String> {
        // Takes only the first URL of each list, HLS before RTMP; if HLS is missing the RTMP URL
        // lands at index 0 and the list has one entry, so the caller's size check skips the
        // update.
        val urlList = ArrayList<String>()
        if (info != null) {
            //获取hls地址
            val hlsList = info["hlsList"] as Array<String>?
            if (hlsList != null && hlsList.isNotEmpty()) {
                urlList.add(hlsList[0])
            }
            //获取rtmp地址
            val rtmpList = info["rtmpList"] as Array<String>?
            if (rtmpList != null && rtmpList.isNotEmpty()) {
                urlList.add(rtmpList[0])
            }
        }
        return urlList
    }

    /**
     * 播放老师或小组同学的流
     */
    private fun startPlay(streamId: String, studentName: String) {
        if (TextUtils.isEmpty(streamId)) return
        val live: ViewLive?
        if (streamId.startsWith("tch")) {
            live = findViewById<ViewLive>(R.id.vl_big_view)
            getTeacherStreamLiveData().postValue(streamId)
        } else {
            live = getFreeViewLive()
        }
        if (live == null) return
        live.streamID = streamId

        // An empty name keeps whatever name the view already shows.
        if (studentName.isNotEmpty()) {
            live.showName = studentName
        }
        getZegoLiveRoom().startPlayingStream(streamId, live.contentView)
        if (streamId.startsWith("tch")) {
            // Teacher and student streams get different view modes.
            getZegoLiveRoom().setViewMode(0, streamId)
        } else {
            getZegoLiveRoom().setViewMode(1, streamId)
        }
    }

    /**
     * 播放出讲台+开麦同学的流（仅音频流）
     */
    private fun startPlayAudio(streamId: String) {
        if (!TextUtils.isEmpty(streamId)) {
            // Played with no view, video switched off and audio switched on.
            getZegoLiveRoom().startPlayingStream(streamId, null)
            getZegoLiveRoom().activateVideoPlayStream(streamId, false)
            getZegoLiveRoom().activateAudioPlayStream(streamId, true)
            FBUploadActionViewModel.uploadAction(getRoomId(), "OS_class_play_other_video", "\"otherId\":\"$streamId\"")
        }
    }

    /**
     * 停止播放出讲台+开麦同学的流
     */
    protected open fun stopPlayAudio(streamId: String?) {
        if (streamId != null && !TextUtils.isEmpty(streamId)) {
            getZegoLiveRoom().stopPlayingStream(streamId)
        }
    }

    /**
     * 停止播放小组同学的流
     */
    protected open fun stopPlayStream(streamId: String?) {
        if (streamId != null && !TextUtils.isEmpty(streamId)) {
            // The view is released before playback stops, and later streams shift forward into it.
            releaseLiveView(streamId)
            getZegoLiveRoom().stopPlayingStream(streamId)
        }
    }

    /**
     * Returns the group member whose ID equals the stream ID, or null when the stream does not
     * belong to the group.
     */
    private fun checkInGroup(streamID: String): GroupItem? {
        var groupItem: GroupItem? = null
        for (item in groupList) {
            if (streamID == item.id) {
                groupItem = item
                break
            }
        }
        return groupItem
    }

    /**
     * 播放小组同学的流
     */
    private fun checkShouldPlayStream(streamID: String) {
        val serverData = checkInGroup(streamID)
        if (serverData != null) {
            // A stream plays here only if it belongs to the group, a teacher stream is playing,
            // and it is not already playing; the partner count and its maximum rise with it.
            if (getTeacherStreamLiveData().value?.isNotEmpty() == true && playingGroupStreamIds.contains(streamID).not()) {
                playingGroupStreamIds.add(streamID)
                startPlay(streamID, serverData.name)
                playingGroupChanged = true
                playingGroupChangedOnline = true
                uploadPartner++
                if (uploadPartner > uploadMaxPartner) {
                    uploadMaxPartner = uploadPartner
                }
            }
        }
    }

    override fun handlePlaySucc(streamId: String) {
        // 播放老师的视频流后按当前清晰度重新设置
        if (streamId.startsWith("tch")) {
            // Once teacher playback starts, the stored clarity is applied again.
            if (roomRadio == 1) {
                getZegoLiveRoom().activateVideoPlayStream(getTeacherStreamLiveData().value, true, 1)
            } else {
                getZegoLiveRoom().activateVideoPlayStream(getTeacherStreamLiveData().value, true, 0)
            }
        }
    }

    override fun handlePlayStop(error: Int, streamId: String) {
        // A group stream stopped by the SDK frees its view and forces the next mic and online
        // messages through.
        if (playingGroupStreamIds.contains(streamId)) {
            // 小组
            /*
            * 1.释放该流所在的视窗
            * 2.从已经播放过的小组列表中移除该流
             */
            releaseLiveView(streamId)
            playingGroupStreamIds.remove(streamId)
            playingGroupChanged = true
            playingGroupChangedOnline = true
        }
        if (allStreamIds.contains(streamId)) {
            allStreamIds.remove(streamId)
        }
    }

    /**
     * 根据streamId，清除视窗，rearrange视窗逻辑
     */
    protected open fun releaseLiveView(streamID: String) {
        // Compacts views after a release: with views [A, B, C, free, free], releasing A moves B
        // into view 0 and C into view 1, then resets view 2, giving [B, C, free, free, free];
        // releasing the last busy view just resets it, and an unknown ID changes nothing.
        if (TextUtils.isEmpty(streamID)) return

        for (i in listViewLive.indices) {
            var live = listViewLive[i]
            if (streamID == live.streamID) {
                var j = i
                while (j < listViewLive.size - 1) {
                    if (listViewLive[j + 1].isFree()) break
                    getZegoLiveRoom().updatePlayView(listViewLive[j + 1].streamID, live.contentView)
                    live.showName = listViewLive[j + 1].showName
                    live.streamID = listViewLive[j + 1].streamID
                    live = listViewLive[j + 1]
                    j++
                }
                listViewLive[j].reset()
                break
            }
        }
    }

    /**
     * Linear search of the small views; null for an empty ID or when no view holds the stream.
     */
    protected open fun getViewLiveByStreamID(streamID: String): ViewLive? {
        if (TextUtils.isEmpty(streamID)) return null
        var viewLive: ViewLive? = null
        for (live in listViewLive) {
            if (streamID == live.streamID) {
                viewLive = live
                break
            }
        }
        return viewLive
    }

    /**
     * Returns the first free small view and makes it visible.
     */
    private fun getFreeViewLive(): ViewLive? {
        val size = listViewLive.size
        var viewLive: ViewLive? = null
        for (i in 0 until size) {
            val live = listViewLive[i]
            if (live.isFree()) {
                live.visibility = View.VISIBLE
                viewLive = live
                break
            }
        }
        return viewLive
    }

    override fun stopAllStream(isClose: Boolean) {
        // 先停掉所有拉流
        listViewLive.forEach {
            if (it.streamID != null) {
                getZegoLiveRoom().stopPlayingStream(it.streamID)
            }
        }
        // 从后至前，销毁所有的视窗
        for (i in listViewLive.size - 1 downTo 0) {
            val live = listViewLive[i]
            if (live.streamID != null) {
                releaseLiveView(live.streamID)
                live.reset()
            }
        }
        for (streamID in playingClassmatesStreamIds) {
            stopPlayAudio(streamID)
        }
        // releaseLiveView only searches the small views, so the large teacher view is not changed
        // by this call.
        getTeacherStreamLiveData().value?.let {
            if (it.isNotEmpty()) {
                stopPlayStream(it)
            }
        }
        // When not closing, the teacher has left, so the mic icon closes and publishing is muted.
        if (!isClose) {
            findViewById<ViewLive>(R.id.vl_view1)?.setMicState(Constant.MIC_CLOSE)
            getZegoLiveRoom().muteAudioPublish(true)
        }
        uploadPartner = 0
        groupList.clear()
        playingGroupStreamIds.clear()
        playingClassmatesStreamIds.clear()
        lastClassmateInfo = ""
        setLastMicInfo("")
        lastGroupData = ""
        // Only a full close forgets the known streams; a teacher leaving keeps them so group
        // playback can resume.
        if (isClose) {
            allStreamIds.clear()
        }
    }

    override fun appBackground(isLoginInForeground: Boolean) {
        super.appBackground(isLoginInForeground)
        // The back-to-desk event is skipped when the class has finished or the camera is open.
        if (!isClassFinished() && !isOpeningCamera() && isLoginInForeground) {
            FBUploadActionViewModel.uploadAction(getRoomId(), "OS_class_backtodesk")
        }
    }

    /**
     * 设置课堂状态
     */
    private fun changeRoomState(result: String) {
        // A non-empty ID means a teacher stream is playing: past the ready time the ready
        // animation plays, otherwise the state image hides; then the class begins and the repeat
        // filters are cleared so the next mic and online messages are applied.
        val timeReady = getClassReadyTime()
        if (result.isNotEmpty()) {
            if (getCurrentTime() > timeReady) {
                //出现准备动画并播放音频
                classReadying()
            } else {
                //隐藏状态图
                findViewById<ClassRoomImageView>(R.id.iv_classstate).visibility = View.GONE
            }
            onClassBegin()
            lastClassmateInfo = ""
            setLastMicInfo("")
        } else {
            // With no teacher stream, one of three state images is chosen by comparing the
            // current, ready and begin times.
            if (getCurrentTime() > timeReady) {
                findViewById<ClassRoomImageView>(R.id.iv_classstate).visibility = View.VISIBLE
                findViewById<ClassRoomImageView>(R.id.iv_classstate).setImageResource(R.mipmap.class_state1)
            } else if (timeReady < getClassBeginTime()) {
                findViewById<ClassRoomImageView>(R.id.iv_classstate).visibility = View.VISIBLE
                findViewById<ClassRoomImageView>(R.id.iv_classstate).setImageResource(R.mipmap.class_state2)
            } else {
                findViewById<ClassRoomImageView>(R.id.iv_classstate).visibility = View.VISIBLE
                findViewById<ClassRoomImageView>(R.id.iv_classstate).setImageResource(R.mipmap.class_state3)
            }
        }
    }

    private fun classReadying() {
        //出现准备动画并播放音频
        findViewById<ClassRoomImageView>(R.id.iv_classstate).visibility = View.VISIBLE
        findViewById<ClassRoomImageView>(R.id.iv_classstate).setImageResource(R.mipmap.class_ready)
        // Timeline: the ready image shows at once, the animation starts 500 ms later, and after
        // 2800 ms more it is cleared and the image hidden, about 3.3 s in total.
        launch {
            delay(500L)
            ClassReadyAnimation(findViewById<ClassRoomImageView>(R.id.iv_classstate)).start()
            delay(2800L)
            findViewById<ClassRoomImageView>(R.id.iv_classstate).clearAnimation()
            findViewById<ClassRoomImageView>(R.id.iv_classstate).visibility = View.GONE
        }
        // A new audio player is stored before the ready sound plays through it.
        setAudioPlayer(ZegoAudioPlayer())
        val path = AudioPlayerManager.getInstance().getAudioPath(this, "class_readying.mp3")
        getAudioPlayer()?.playEffect(path, Constant.CLASSREADY_SOUND_ID, 0, false)
    }

    private fun hideRacefirstView() {
        findViewById<Button>(R.id.btn_racetofirst).visibility = View.GONE
    }

    private fun showRacefirstView() {
        findViewById<Button>(R.id.btn_racetofirst).visibility = View.VISIBLE
        // The click listener and margins are set only the first time the button shows; later
        // rounds only change visibility.
        if (!findViewById<Button>(R.id.btn_racetofirst).hasOnClickListeners()) {
            findViewById<Button>(R.id.btn_racetofirst).setOnClickListener {
                LiveEventBus.get<RtoFEvent>("RACETOFIRST").post(RtoFEvent())
            }
            val layoutParams = (findViewById<Button>(R.id.btn_racetofirst).layoutParams as FrameLayout.LayoutParams)
            layoutParams.setMargins(
                getRaceToFirstMarginLeft(), getRaceToFirstMarginTop(), 0,
                0
            )
            findViewById<Button>(R.id.btn_racetofirst).layoutParams = layoutParams
        }
        FBUploadActionViewModel.uploadAction(getRoomId(), "OS_class_rush_show")
    }

    private fun showChangeRadioDialog() {
        // Density is adjusted to the design width before the dialog is created or shown.
        AutoSizeCompat.autoConvertDensity(super.getResources(), Constant.DESIGN_WIDTH, false)
        if (changeRadioDialog == null) {
            changeRadioDialog = ChangeRatioDialog(this, R.style.Loading_Dialog)
        }
        changeRadioDialog?.show(roomRadio)
        FBUploadActionViewModel.uploadAction(getRoomId(), "OS_class_resolution")
    }

    private fun changeRadio(radio: Int) {
        // Choosing the current value does nothing.
        if (radio != roomRadio) {
            roomRadio = radio
            if (radio == 1) {
                findViewById<TextView>(R.id.change_radio).text = "超清"
                getZegoLiveRoom().activateVideoPlayStream(getTeacherStreamLiveData().value, true, 1)
            } else {
                findViewById<TextView>(R.id.change_radio).text = "高清"
                getZegoLiveRoom().activateVideoPlayStream(getTeacherStreamLiveData().value, true, 0)
            }
            showToast("切换成功", false)
            // Elapsed seconds are turned into minutes plus one: 90 s gives 2 and 120 s gives 3; no
            // time is recorded when the elapsed time is zero or negative.
            val roomTime = (System.currentTimeMillis() / 1000 - getResolutionStartTime()).toInt()
            if (roomTime > 0) {
                setResolutionDuration(roomTime / 60 + 1)
            }
            // Persisted so the next classroom starts with the same clarity.
            setInt("CLASSROOM_RADIO", roomRadio)
            FBUploadActionViewModel.uploadAction(getRoomId(), "OS_class_resolution_change")
            uploadResolution++
        }
    }

    /**
     * Runs only while the large view holds a stream; the IDs are joined as "teacher|s1|s2" from
     * the large view and each busy small view.
     */
    override fun updateResolution(minutes: Int) {
        if (findViewById<ViewLive>(R.id.vl_big_view).streamID != null
            && !findViewById<ViewLive>(R.id.vl_big_view).streamID.isNullOrEmpty()
        ) {
            setResolutionStartTime(System.currentTimeMillis() / 1000)
            var streamId = findViewById<ViewLive>(R.id.vl_big_view).streamID
            for (live in listViewLive) {
                if (!streamId.isNullOrEmpty() && !live.streamID.isNullOrEmpty()) {
                    streamId += "|" + live.streamID
                }
            }
            getClassRoomViewModel().updateResolution(getPublishStreamId(), streamId, getRoomId(), 720, minutes)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only result code 1001 is handled; the stored upload type decides between homework and
        // entrance test.
        if (resultCode == 1001) {
            val uploadUrl = data?.getStringExtra("INTENT_UPLOADURL")
            if (getUploadType() == Constant.UPLOAD_HOMEWORK) {
                if (!uploadUrl.isNullOrEmpty()) {
                    SocketController.sendHomeWork(uploadUrl)
                    showDefaultToast("作业上传成功")
                    FBUploadActionViewModel.uploadAction(getRoomId(), "OS_class_picture_s")
                } else {
                    FBUploadActionViewModel.uploadAction(getRoomId(), "OS_class_picture_f")
                }
            } else {
                if (!uploadUrl.isNullOrEmpty()) {
                    // A successful entrance answer raises the count shown on the view, stores the
                    // URL for retries, sends it over the socket and to the server, and saves the
                    // count for the room.
                    uploadEntranceTestCount++
                    findViewById<EntranceTestView>(R.id.et_entrancetest).uploadCount = uploadEntranceTestCount
                    this.entranceUrl = uploadUrl
                    SocketController.sendEntranceTest(uploadUrl)
                    uploadEntranceTest()
                    showToast("答案提交成功~", false)
                    setEntranceTestCount(getRoomId(), uploadEntranceTestCount)
                    FBUploadActionViewModel.uploadAction(getRoomId(), "OS_class_exam_in_submit_suc")
                } else {
                    FBUploadActionViewModel.uploadAction(getRoomId(), "OS_class_exam_in_submitfail")
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun finishSelf() {
        super.finishSelf()
        // Class duration is stored in minutes since entering, and the summary event reports it
        // plus one.
        val learnTime = System.currentTimeMillis() / 60000 - getEnterTime()
        setClassDuration(learnTime)
        FBUploadActionViewModel.uploadAction(
            getRoomId(),
            "OS_class_state",
            "\"partner\":\"$uploadMaxPartner\",\"time\":\"${getClassDuration() + 1}\",\"picture\":\"${getPictureCount()}\",\"rush\":\"$uploadRush\",\"handup\":\"$uploadHandup\",\"turnonmic\":\"${getTurnOnMicCount()}\",\"resolution\":\"$uploadResolution\""
        )
        // Animation, retry job and timer are stopped before finish() so none of them runs after
        // the activity closes.
        findViewById<ClassRoomImageView>(R.id.iv_classstate).clearAnimation()
        uploadEntranceJob?.cancel()
        updateEntranceTestTimer?.cancel()
        updateEntranceTestTimer = null
        findViewById<EntranceTestView>(R.id.et_entrancetest).release()
        finish()
    }

    override fun logout() {
        super.logout()
        // Each small view is destroyed and the list emptied, so no later lookup finds a destroyed
        // view.
        listViewLive.forEach { it.destroy() }
        listViewLive.clear()
        hideLoading()
    }

    override fun audioLostAction() {
    }

}
