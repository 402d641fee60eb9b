/*
 * Holds the app's shared constants: user-facing Chinese messages, event names, string keys,
 * numeric codes, layout ratios and delays. Every value is a compile-time constant, so it is
 * inlined at each use site. Any sender and receiver that exchange one of these keys or codes must
 * both refer to the same constant for the values to match.
 */
package com.dramenia.client.config

/**
 * 全局常量
 */
object Constant {

    // 通用
    const val LOADING = "加载中..."
    const val PLAYER_ERROR = "视频播放异常！"
    const val COMPLETE = "已观看完~"
    const val NO_UPDATE = "当前已是最新版本~"
    const val UPDATE_ING = "正在下载最新版本，请稍候..."
    const val UPDATE_TIP = "正在下载最新版本~"
    const val VIP_CONNECTED = "呼叫成功，快向老师提问吧"
    const val VIP_CONNECT_FAILED = "啊偶~老师可能没看到，稍后再试试吧"
    const val VIP_MIC_OPEN = "老师正在忙碌，稍后再试试吧,可以先看下一题噢"
    const val VIP_TEACHER_LATE = "老师正在快马加鞭的赶来呀"
    const val VIP_COMPLETE = "本次课程已观看完~"
    const val VIP_NO_URLS = "该课程未绑定课件！"
    /**
     * Both prefixes equal their own names, so the keys they start stay distinct from each other.
     */
    const val VIP_COURSE_URL_PREFIX = "VIP_COURSE_URL_PREFIX_"
    const val VIP_URL_REPLAY_PREFIX = "VIP_URL_REPLAY_PREFIX_"
    const val GUIDE1 = "http://rtsserver.app.example/agreement/user_agreement.html"
    const val GUIDE2 = "http://rtsserver.app.example/agreement/user_privacy.html"
    /**
     * Holds one %s placeholder, so it must go through String.format with exactly one argument,
     * e.g. format(ENTRANCETEST, "100000") fills in the classroom value.
     */
    const val ENTRANCETEST =
        "https://trm.app.example/Home/Teaching/entrance_rts?classroom=%s&type=1"
    /**
     * Kept as a String, not an Int, so any code needing a numeric port has to parse it first.
     */
    const val SOCKET_PORT = "12149"
    const val CLASSREADY_SOUND = "class_readying.mp3"
    const val CLASSREADY_SOUND_ID = 0
    const val UPLOAD_FOLDER_HOMEWORK = "android_homework"
    const val UPLOAD_FOLDER_SYNC_SCREEN = "android_screen"
    const val UPLOAD_SUCCESS = "作业上传成功"
    const val UPLOAD_FAIL = "作业上传失败，请重新尝试"
    const val UPLOAD_NOCHOOSE = "请拍照后重新上传"
    const val NO_CAMERA = "请检查摄像头"
    /**
     * A Float, so dividing by it yields a Float without any conversion.
     */
    const val DESIGN_WIDTH = 540.0f
    const val ROOM_RECORD_TITLE = "ROOM_RECORD_TITLE"
    /**
     * The four upload codes 1 to 4 are distinct, so one callback can tell the upload kinds apart.
     */
    const val UPLOAD_HOMEWORK = 1
    const val UPLOAD_ENTRANCETEST = 2
    const val UPLOAD_VIP_HOMEWORK = 3
    const val UPLOAD_VIP_CHAT_IMAGE = 4
    /**
     * These three and UPLOAD_HOMEWORK all equal 1, so they can only be told apart by the context
     * in which they are checked.
     */
    const val OPENCODE_UPLOADPIC = 1
    const val STARTTAKEPHOTO = 1
    const val ENTRANCETESTSTART = 1

    const val VIP_CONNECT_TIMEOUT = 1001

    // 事件名
    const val REFRESH = "REFRESH"
    const val RELOGIN = "RELOGIN"
    const val AGREEMENT = "AGREEMENT"
    const val PERMISSION = "PERMISSION"
    const val APPBACKGROUND = "APPBACKGROUND"
    const val FRAGMENTGOTDATA = "FRAGMENTGOTDATA"
    const val SHOWCOURSETIP = "SHOWCOURSETIP"
    const val STUDENTCHANGED = "STUDENTCHANGED"
    const val GOTPERMISSION = "GOTPERMISSION"
    const val EXITCLASSROOM = "EXITCLASSROOM"
    const val CHANGERADIO = "CHANGERADIO"
    const val CHANGEAVATAR = "CHANGEAVATAR"
    const val RACETOFIRST = "RACETOFIRST"
    const val UPLOADENTRANCETEST = "UPLOADENTRANCETEST"
    const val CHECKUPDATE = "CHECKUPDATE"

    const val MAX_IMAGE_WIDTH = 1000
    const val MAX_SCREEN_SHOT_WIDTH = 700

    const val NO_CAMERA_PM = "请允许摄像头权限"
    const val REVIEW_UPLOADING = "回放未生成"
    const val NO_REVIEW = "该课程没有回放"
    const val VIP_UPLOAD_FAIL = "作业上传失败"
    const val VIP_UPLOAD_SUCC = "作业上传成功"
    /**
     * MINPWD is below MAXPWD, so the range MINPWD..MAXPWD (8..16) is never empty.
     */
    const val PHONELEN = 11
    const val MINPWD = 8
    const val MAXPWD = 16

    /**
     * Each key string is unique here; two keys sharing a value would overwrite each other in any
     * map keyed by them.
     */
    const val URL = "URL"
    const val TAG = "TAG"
    const val INTENT_UPLOADURL = "INTENT_UPLOADURL"
    const val ROOM_ID = "ROOM_ID"
    const val COURSE_ID = "COURSE_ID"
    const val ROOM_HANDOUT_NAME = "ROOM_HANDOUT_NAME"
    const val TEACHER_NAME = "TEACHER_NAME"
    const val TEACHER_ID = "TEACHER_ID"
    const val CLASS_STARTTIME = "CLASS_STARTTIME"
    const val CLASS_ENDTIME = "CLASS_ENDTIME"
    const val VIP_URLS = "VIP_URLS"
    const val CALLBACK_TYPE = "CALLBACK_TYPE"
    const val HAS_TAKE_PIC = "HAS_TAKE_PIC"
    const val TAKE_PIC_PATH = "TAKE_PIC_PATH"
    const val ROOM_SERIAL = "ROOM_SERIAL"
    const val ROOM_PASSWORD = "ROOM_PASSWORD"
    const val ROOM_REPLAY_TYPE = "ROOM_REPLAY_TYPE"
    const val ROOM_PATH = "ROOM_PATH"

    /**
     * As a worked number, a width of 960 divided by this ratio gives about 540.
     */
    const val DESIGN_VIDEO_RADIO = 1.7777f

    const val CLASSROOM_VIP_WB_PREFIX = "med"
    const val MIC_CLOSE = 0
    const val MIC_OPEN = 1

    // UI
    const val SHADOW_COLOR1 = "#FFFD653C"
    const val SHADOW_COLOR2 = "#52FD653C"
    const val SHADOW_COLOR3 = "#FFFFFFFF"
    const val SHADOW_COLOR4 = "#52CCCCCC"

    /**
     * A single comma, so splitting "a,b" with it gives two parts.
     */
    const val SPLIT = ","
    const val DEFAULT_CLASSROOM = "100000"
    const val MAX_SCREEN_SHOT_QA = 80
    const val TIME_BEFORE_CLASSIN = 900
    const val STUDENTID = "STUDENT_ID"
    const val DEFAULTSID = "DEFAULT_SID"
    const val PHONENUMBER = "PHONENUMBER"
    const val PASSWORD = "PASSWORD"
    const val PROTOCAL = "PROTOCAL"
    const val GUIDE = "GUIDE"
    const val USERUID = "USERUID"
    const val CLASSROOM_RADIO = "CLASSROOM_RADIO"
    const val ENTRANCE_TEST_MARGIN_RIGHT = "ENTRANCE_TEST_MARGIN_RIGHT"
    const val ENTRANCE_TEST_MARGIN_TOP = "ENTRANCE_TEST_MARGIN_TOP"
    const val ONLINE_BIG_VIEW_WIDTH = "ONLINE_BIG_VIEW_WIDTH"
    const val CLASSROOM_VIP_MARGIN_RIGHT = "CLASSROOM_VIP_MARGIN_RIGHT"
    const val CLASSROOM_VIP_MARGIN_TOP = "CLASSROOM_VIP_MARGIN_TOP"
    const val CLASSROOM_VIP_HEIGHT = "CLASSROOM_VIP_HEIGHT"
    const val DEVICE_WIDTH = "DEVICE_WIDTH"
    const val DEVICE_HEIGHT = "DEVICE_HEIGHT"
    const val KEYBOARD_HEIGHT = "KEYBOARD_HEIGHT"

    const val BOY = 1
    const val GIRL = 2

    const val HIGH = 1
    const val VERY_HIGH = 2

    const val CLASSROOM_SOCKET_TAG = "ip2"
    const val CLASSROOM_STU_PREFIX = "stu_"
    const val CLASSROOM_TCH_PREFIX = "tch"

    const val DESIGN_VIP_LEFT_GROUP_RADIO = 0.2203f
    /**
     * Unlike its Float neighbours this is a Double, so mixing it with them promotes the result to
     * Double and a Float result needs toFloat().
     */
    const val DESIGN_VIP_SMALL_WIDTH_RADIO = 0.2944
    const val DESIGN_VIP_SMALL_HEIGHT_RADIO = 1.3444f

    /**
     * Declared as Long literals so they can be passed directly where a Long is required.
     */
    const val ONCREATE_DELAY = 200L
    const val JUMP_DELAY = 500L
    const val RETRY_DELAY = 5000L

    /**
     * Android 11 is API level 30, so comparing Build.VERSION.SDK_INT against this picks the
     * Android 11 and later path.
     */
    const val ANDROID_11 = 30

    /**
     * Class type codes are the strings "0" and "1", so they must be compared as strings, not as
     * numbers.
     */
    const val FEIBAI_CLASS = "0"
    const val TALKCLOUD_CLASS = "1"

    const val NET_ERROR = "网络异常~"
    const val NET_ERROR_TIP = "网络异常，请先检查网络~"
    const val NET_ERROR_TIP2 = "网络异常，请稍后重新尝试~"
    const val NET_ERROR_TIP3 = "当前网络状况不稳定~"
    const val ZEGO_SERVER_FAIL = "音视频服务器异常！"
    const val CLASS_HANDUP_TIP = "真棒，你正在积极举手哦~"
    const val CLASS_KICK_OUT = "您的账户在其他设备登录~"
    const val CLASS_NET_OUT = "您已与服务器断开连接~"
    const val START_TAKE_PHOTO = "开始答题啦~"
    const val END_TAKE_PHOTO = "拍照答题环节已经结束~"
    const val ENTRANCETESTUPLOADED = "答案提交成功~"
    const val ENTRANCETESTEND = "进门考已结束~"
    const val GROUP_CHANGED = "注意，你的小组可能发生了变化哦~"
    const val CLASS_IN_TIP = "正在加载课堂内容…"
    const val UPLOADING = "上传中..."
}
