/*
 * Hosts the two-tab home screen, switching two fragments inside one container, and handles
 * app-wide work that other screens trigger through LiveEventBus channels. On create it builds the
 * tabs and listeners, starts a silent update check and a config request, and after half a second
 * sets up the classroom library. Update checking is a two-step exchange: checkUpdate(Boolean)
 * records whether to toast the result and asks the view model, whose Update LiveData calls back
 * into checkUpdate(Update), which either starts a download or clears the updating flag. Camera and
 * microphone access goes through PermissionsDispatcher annotations, with a dialog shown on denial.
 * A back press exits the process only if another came within two seconds.
 */
package com.dramenia.client.ui

import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentTransaction
import com.classroomsdk.manage.WBSession
import com.zalnotra.room.RoomClient
import com.zalnotra.room.RoomSession
import com.zalnotra.tools.CrashHandler
import com.zalnotra.tools.FunctionSetManage
import com.dramenia.base.ui.BaseAutoSizeActivity
import com.dramenia.client.FBApplication
import com.dramenia.client.R
import com.dramenia.client.bean.Update
import com.dramenia.client.config.Constant
import com.dramenia.client.config.UserSession
import com.dramenia.client.event.CheckUpdateEvent
import com.dramenia.client.event.CourseDialogEvent
import com.dramenia.client.event.GotPermissionEvent
import com.dramenia.client.event.MainGotDataEvent
import com.dramenia.client.event.RefreshEvent
import com.dramenia.client.event.ReloginEvent
import com.dramenia.client.event.RequestPermissionEvent
import com.dramenia.client.ui.dialog.CourseTipDialog
import com.dramenia.client.ui.dialog.PermissionDialog
import com.dramenia.client.ui.fragment.MainFragment
import com.dramenia.client.ui.fragment.MineFragment
import com.dramenia.client.util.FBPreloadUtil
import com.dramenia.client.util.SoundUtil
import com.dramenia.client.util.clearAppExternalDirs
import com.dramenia.client.util.getUploadTag
import com.dramenia.client.util.initScreenMetrics
import com.dramenia.client.util.setOnClickListener
import com.dramenia.client.util.showToast
import com.dramenia.client.utils.AppUtils
import com.dramenia.client.viewmodel.FBMainViewModel
import com.dramenia.client.viewmodel.FBUploadActionViewModel
import com.gyf.immersionbar.ImmersionBar
import com.itsnows.upgrade.UpgradeManager
import com.itsnows.upgrade.model.bean.UpgradeOptions
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.jessyan.autosize.AutoSizeCompat
import org.koin.androidx.viewmodel.ext.android.viewModel
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.PermissionUtils
import permissions.dispatcher.RuntimePermissions
import java.io.File
import kotlin.system.exitProcess

@RuntimePermissions
class MainActivity : BaseAutoSizeActivity() {

    /**
     * Request code passed to ActivityCompat.requestPermissions from showRationale; its result
     * returns through onRequestPermissionsResult.
     */
    private val REQUESTPERMISSION = 1
    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 means none yet, so
     * the first press always only shows the toast.
     */
    private var backPressedTime: Long = 0
    /**
     * Last navigation bar height applied as the tab bar's bottom margin, so onResume changes the
     * layout only when the height differs.
     */
    private var lastBottom = 0

    private var mainFragment: MainFragment? = null
    private var mineFragment: MineFragment? = null
    private var courseTipDialog: CourseTipDialog? = null

    private var permissionDialog: PermissionDialog? = null

    /**
     * True from the moment an update check is requested until it ends without a download. Once a
     * download starts it stays true, so later checks only show the downloading toast.
     */
    private var updating = false
    /**
     * Whether the check in progress was user-triggered and should end with a toast instead of the
     * silent preload and cleanup.
     */
    private var updateTips = false

    /**
     * Window for the second back press: 2 * 1000 = 2000 ms.
     */
    private val EXIT_INTERVAL:Long = 2 * 1000

    private val viewModel: FBMainViewModel by viewModel()

    private val fragmentManager by lazy {
        supportFragmentManager
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Lets content draw under the status and navigation bars; onResume adds a bottom margin to
        // the tab bar so it is not covered.
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

        setStatusBarBackground(R.color.transparent)
        setNavigationBarBackground(R.color.transparent)

        initView()
        startRequest()

        // Classroom setup is delayed 500 ms so it runs after the first screen has been set up.
        MainScope().launch {
            delay(500)
            initTalkCloud()
        }

    }

    override fun onResume() {
        super.onResume()

        val bottom: Int = ImmersionBar.getNavigationBarHeight(this)
        // With lastBottom starting at 0, a device with no navigation bar never has the margin set.
        if (bottom != lastBottom) {
            lastBottom = bottom
            setBottomMargin(lastBottom)
        }

       initScreenMetrics()

        // After a relogin, the room client, room session and whiteboard singletons are released
        // and reset so the next classroom starts fresh. Density scaling is then applied again to
        // this activity's resources.
        if (UserSession.isRelogin()) {
            UserSession.setRelogin(false)
            RoomClient.getInstance().setNotify(null)
            RoomClient.getInstance().resetInstance()
            RoomSession.getInstance().resetInstance()
            WBSession.getInstance().onRelease()
            WBSession.getInstance().resetInstance()

            AutoSizeCompat.autoConvertDensity(super.getResources(), Constant.DESIGN_WIDTH, true)
        }

        // Posted on every resume so observers refresh their data; the false argument is passed
        // through to them unchanged.
        LiveEventBus.get<RefreshEvent>("REFRESH").post(RefreshEvent(false))

    }

    private fun initView(){
        // The block compares its receiver, the clicked view, with the two tab containers: main
        // opens tab 0, mine opens tab 1.
        setOnClickListener(findViewById<RelativeLayout>(R.id.mainbtn),findViewById<RelativeLayout>(R.id.minebtn)){
            when (this) {
                this@MainActivity.findViewById<RelativeLayout>(R.id.mainbtn) -> setTabSelection(0)
                this@MainActivity.findViewById<RelativeLayout>(R.id.minebtn) -> setTabSelection(1)
            }
        }

        // Another screen asks for camera and microphone access through this channel; the request
        // is logged, then the PermissionsDispatcher check either calls requestPermission at once
        // or goes through rationale or denial.
        LiveEventBus.get("PERMISSION", RequestPermissionEvent::class.java).observe(this,{
            FBUploadActionViewModel.uploadAction(getUploadTag(),"OS_authorization_show")
            requestPermissionWithPermissionCheck()
        })

        LiveEventBus.get("SHOWCOURSETIP", CourseDialogEvent::class.java).observe(this,{
            showCourseDialog()
        })

        // Closes the loading indicator shown at the end of initView once a fragment reports its
        // data.
        LiveEventBus.get("FRAGMENTGOTDATA", MainGotDataEvent::class.java).observe(this,{
            hideLoading()
        })

        // A relogin brings the user back to the main tab.
        LiveEventBus.get("RELOGIN", ReloginEvent::class.java).observe(this,{
            setTabSelection(0)
        })

        LiveEventBus.get("CHECKUPDATE", CheckUpdateEvent::class.java).observe(this,{
            // it.show decides whether this check ends with a toast.
            checkUpdate(it.show)
        })

        setTabSelection(0)

        // Stays visible until a MAIN FRAGMENTGOTDATA event arrives.
        showLoading(true)
    }

    private fun startRequest() {
        // Starts a silent check (no toast); the result arrives through the observer below.
        checkUpdate(false)
        requestConfig()
        viewModel.update.observe(this,androidx.lifecycle.Observer<Update> {
            checkUpdate(it)
        })
    }

    private fun requestConfig() {
        viewModel.requestConfig()
    }

    /**
     * If a check or download is already running, no new request is made and only the downloading
     * toast is shown.
     */
    private fun checkUpdate(showToast: Boolean) {
        if (!updating) {
            updateTips = showToast
            updating = true
            viewModel.update()
        } else {
            showToast("正在下载最新版本~")
        }
    }

    /**
     * Example: server versionCode 12, installed 10, URL starting with "http" starts a download and
     * leaves updating true; versionCode 0, an equal or older version, or an empty or non-http URL
     * clears updating.
     */
    private fun checkUpdate(data: Update) {

        if (data.versionCode > 0) {
            val versioncode = AppUtils.getVersionCode()
            if (data.versionCode > versioncode) {
                val downloadUrl = data.downloadUrl
                if (!downloadUrl.isNullOrEmpty() && downloadUrl.startsWith("http")) {
                    doUpdate(downloadUrl, data.versionName)
                } else {
                    updating = false
                }
            } else {
                updating = false
            }
        } else {
            updating = false
        }

        // A user-triggered check ends with a toast saying either that a download is running or
        // that the app is current. A silent check instead schedules the sound preload and clears
        // the app's external folders, whether or not a download started.
        if (updateTips) {
            if (updating) {
                showToast("正在下载最新版本~")
            } else {
                showToast("当前已是最新版本~")
            }
        } else {
            preLoad()
            clearAppExternalDirs()
        }

        // Reset so the next check is silent unless the caller asks for the toast again.
        updateTips = false
    }

    private fun doUpdate(downloadUrl: String, versionName: String) {
        showToast("正在下载最新版本，请稍候...")

        try {
            // getExternalFilesDir can return null when external storage is unavailable.
            val downloadDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            val file = File(downloadDir, "app_$versionName.apk")
            // The APK name is built from the server's versionName, so the canonical path must stay
            // inside the download folder; a name containing "../" would resolve outside it and the
            // update is dropped without a message. When downloadDir is null this check is skipped.
            if (downloadDir != null
                && !file.canonicalPath.startsWith(downloadDir.canonicalPath + File.separator)) {
                return
            }
            val options = UpgradeOptions.Builder()
                .setIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                .setTitle("示例课堂")
                .setDescription("下载更新")
                .setUrl(downloadUrl)
                .setStorage(file)
                .setMultithreadEnabled(true)
                .setMultithreadPools(1)
                .build()
            // The UpgradeManager takes over downloading to the given file and installing it.
            UpgradeManager(this).checkForUpdates(options, true)
        } catch (e: Throwable) {
        }
    }

    private fun preLoad(){
        MainScope().launch {
            // Sound preload waits 5000 ms after a silent check finishes.
            delay(5000)
            SoundUtil.preload()
        }
    }

    /**
     * Every existing fragment is hidden first, then the chosen one is shown, or created and added
     * on first use. Fragments stay alive across switches, keeping their state. An index other than
     * 0 or 1 leaves both hidden.
     */
    private fun setTabSelection(index: Int){
        clearAllSelected()
        val transaction = fragmentManager.beginTransaction()
        hideFragments(transaction)

        when(index) {
            0 -> {

                findViewById<ImageView>(R.id.ivtabmain).isSelected = true
                findViewById<ImageView>(R.id.ivtabmine).isSelected = false

                findViewById<TextView>(R.id.tv_tabmain).setTextColor(resources.getColor(R.color.main_orange))
                findViewById<TextView>(R.id.tv_tabmine).setTextColor(resources.getColor(R.color.main_tab_unselected))



                if (mainFragment == null) {
                    mainFragment = MainFragment.newInstance()
                    transaction.add(R.id.fragment_container, mainFragment!!)
                } else {
                    transaction.show(mainFragment!!)
                }
            }
            1 -> {

                findViewById<ImageView>(R.id.ivtabmine).isSelected = true
                findViewById<ImageView>(R.id.ivtabmain).isSelected = false

                findViewById<TextView>(R.id.tv_tabmine).setTextColor(resources.getColor(R.color.main_orange))
                findViewById<TextView>(R.id.tv_tabmain).setTextColor(resources.getColor(R.color.main_tab_unselected))

                if (mineFragment == null) {
                    mineFragment = MineFragment.newInstance()
                    transaction.add(R.id.fragment_container, mineFragment!!)
                } else {
                    transaction.show(mineFragment!!)
                }
            }
        }

        transaction.commit()
    }

    @NeedsPermission(
        android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO)
    /**
     * Runs once both permissions are granted; broadcasts that access was obtained, tagged with
     * this screen's name, and logs the confirmation.
     */
    fun requestPermission() {
        LiveEventBus.get<GotPermissionEvent>("GOTPERMISSION").post(GotPermissionEvent("MainActivity"))
        FBUploadActionViewModel.uploadAction(getUploadTag(),"OS_authorization_confirm")
    }

    @OnShowRationale(
        android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO)
    /**
     * Instead of going through request, the system permission dialog is requested directly with
     * REQUESTPERMISSION.
     */
    fun showRationale(request: PermissionRequest) {

        ActivityCompat.requestPermissions(
            this,
            arrayOf(
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO

                                   ), REQUESTPERMISSION)
    }

    @OnNeverAskAgain(
        android.Manifest.permission.CAMERA,
        android.Manifest.permission.RECORD_AUDIO
    )
    fun onNeverAskAgain() {
        showPermissionDialog()
    }

    @OnPermissionDenied(
        android.Manifest.permission.CAMERA,
        android.Manifest.permission.RECORD_AUDIO
    )
    fun onDenied() {
        showPermissionDialog()
    }

    /**
     * Dialog content code: 1 when both camera and microphone are missing, 2 when only the camera
     * is missing, otherwise 3. For example, camera granted and microphone denied gives 3.
     */
    private fun showPermissionDialog() {
        val permissionContent: Int
        if (!PermissionUtils.hasSelfPermissions(this,
                android.Manifest.permission.CAMERA)
            && !PermissionUtils.hasSelfPermissions(this,
                android.Manifest.permission.RECORD_AUDIO)) {
            permissionContent = 1
        } else if (!PermissionUtils.hasSelfPermissions(this,
                android.Manifest.permission.CAMERA)) {
            permissionContent = 2
        } else {
            permissionContent = 3
        }
        // Applies the design-width density before inflating the dialog; the last argument picks
        // whether that size counts as a width or a height.
        AutoSizeCompat.autoConvertDensity(super.getResources(), Constant.DESIGN_WIDTH, true)
        // A new dialog is built only when none is showing, so a visible dialog is reused and not
        // stacked.
        if (permissionDialog?.isShowing != true) {
            permissionDialog = PermissionDialog(this, R.style.Loading_Dialog, permissionContent)
        }
        permissionDialog?.show()
        FBUploadActionViewModel.uploadAction(getUploadTag(),"OS_authorization_refuse")
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to the PermissionsDispatcher helper for this class, which calls
        // requestPermission, onDenied or onNeverAskAgain.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    private fun clearAllSelected() {
        findViewById<ImageView>(R.id.ivtabmain).isSelected = false
        findViewById<ImageView>(R.id.ivtabmine).isSelected = false
    }

    private fun hideFragments(transaction: FragmentTransaction) {
        if (mainFragment != null) {
            transaction.hide(mainFragment!!)
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment!!)
        }
    }
    /**
     * The back key never goes to the default handling, so it cannot finish the activity; exit()
     * decides whether the process ends.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit()
            return false
        }

        return super.onKeyDown(keyCode, event)
    }

    private fun showCourseDialog() {

        AutoSizeCompat.autoConvertDensity(super.getResources(), Constant.DESIGN_WIDTH, false)

        // The course tip dialog is created once and shown again on later events.
        if (courseTipDialog == null) {
            courseTipDialog = CourseTipDialog(this, R.style.Loading_Dialog)
        }
        courseTipDialog?.show()
    }

    private fun exit() {
        val currentTime: Long = System.currentTimeMillis()
        // Example: a press at 10000 ms followed by one at 11500 ms (gap 1500 ≤ 2000) releases
        // sounds and ends the process. A second press at 12500 ms (gap 2500) only shows the toast
        // again and restarts the window.
        if ((currentTime - backPressedTime) <= EXIT_INTERVAL) {
            SoundUtil.release()
            exitProcess(0)
        } else {
            showToast("再按一次退出程序")
            backPressedTime = currentTime
        }
    }

    /**
     * Pushes the tab bar up by the navigation bar height, since the window draws behind the system
     * bars.
     */
    private fun setBottomMargin(bottom: Int){
        var lp: LinearLayout.LayoutParams = findViewById<LinearLayout>(R.id.ll_main_tab).layoutParams as LinearLayout.LayoutParams
        lp.setMargins(0,0,0,bottom)
        findViewById<LinearLayout>(R.id.ll_main_tab).layoutParams = lp
    }

    private fun loadClassroomXml(){
        AutoSizeCompat.autoConvertDensity(super.getResources(), Constant.DESIGN_WIDTH, false)
        FBPreloadUtil.doPreLoadIfNeed(  R.layout.activity_classroom, inflaterContext = FBApplication.context)
    }

    private fun initTalkCloud() {
        // Configures the classroom library's singleton with app name, logo, crash reporting and
        // device-testing, guide and volume options before any classroom is opened.
        FunctionSetManage.getInstance().setAppName(R.string.app_name);
        FunctionSetManage.getInstance().setAppLogo(R.mipmap.app_logo);
        FunctionSetManage.getInstance().setCarshEnterprise("YOUR_ENTERPRISE_PREFIX");//异常崩溃上报企业前缀
        FunctionSetManage.getInstance().setIsSkipDeviceTesting(this,false);
        FunctionSetManage.getInstance().setIsSkipCrashHandleDialog(true);// 设置是否使用云课堂的异常拦截并处理Dialog
        FunctionSetManage.getInstance().setIsGuide(applicationContext,true);
        FunctionSetManage.getInstance().setMaxVolume(0.5f);
        CrashHandler(this)
    }

}
