/*
 * Shows one full-screen image whose URL arrives in the launching intent, loads it with Glide, and
 * lets the user save it to local storage. A tap closes the save panel or, when it is hidden, the
 * screen. A long press opens the panel. A separate save button disappears after five seconds.
 * Saving first goes through the PermissionsDispatcher check for WRITE_EXTERNAL_STORAGE, which must
 * succeed before requestPermission, and so saveImageToDir, runs.
 */
package com.dramenia.client.ui

import android.Manifest
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import androidx.core.graphics.drawable.toBitmap
import com.bumptech.glide.Glide
import com.dramenia.base.ui.BaseActivity
import com.dramenia.client.R
import com.dramenia.client.config.Constant
import com.dramenia.client.util.showToast
import com.dramenia.client.utils.BitmapUtils
import kotlinx.android.synthetic.main.activity_image_viewer.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.jessyan.autosize.AutoSizeCompat
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
class ImageViewerActivity : BaseActivity() {

    /**
     * Request code passed when showRationale asks the system directly for the storage permission.
     */
    private val requestPermissionCode = 0

    /**
     * Kept so onDestroy can cancel the five-second hide timer.
     */
    private var delayJob: Job? = null

    private var imgUrl: String? = null
    private var filePrefixName: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_viewer)

        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            or WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setStatusBarBackground(R.color.transparent)
        setNavigationBarBackground(R.color.transparent)

        imgUrl = intent.getStringExtra("VIP_IMAGE_VIEWER_URL")
        // Wrapping in a string template turns a missing extra into the text "null", so this field
        // is never null.
        filePrefixName = "${intent.getStringExtra("VIP_IMAGE_VIEWER_FILE_PREFIX")}"

        // 加载图片
        Glide.with(this).load(imgUrl).into(iv_content)
        initListener()
        delayDismissBtn()
    }


    private fun initListener() {
        iv_content.setOnClickListener {
            // With the save panel open, a tap only closes it. A second tap is needed to leave the
            // screen.
            if (rl_save_image.visibility == View.VISIBLE)
                rl_save_image.visibility = View.GONE
            else
                finish()
        }

        iv_content.setOnLongClickListener {
            if (rl_save_image.visibility == View.GONE) {
                showSaveUI()
            }
            // Returning true consumes the long press, so the click listener does not also fire and
            // close the panel.
            return@setOnLongClickListener true
        }

        iv_save_image.setOnClickListener { doSaveImage() }

        tv_sure_save.setOnClickListener { doSaveImage() }
        tv_cancel_save.setOnClickListener { hideSaveUI() }
    }


    private fun delayDismissBtn() {
        // MainScope is not bound to the activity, so cancellation relies on delayJob and
        // onDestroy.
        delayJob = MainScope().launch {
            try {
                // 5秒后，保存按钮消失
                delay(5000L)
            } catch (e: Exception) {
                // Cancellation from onDestroy lands here and skips touching the view.
                return@launch
            }
            try {
                iv_save_image.visibility = View.GONE
            } catch(e: Exception) {
            }
        }
    }


    private fun doSaveImage() {
        // Generated by @RuntimePermissions: it calls requestPermission when the permission is
        // held, and otherwise asks for it and routes the answer to the annotated callbacks.
        requestPermissionWithPermissionCheck()
    }


    private fun showSaveUI() {
        rl_save_image.visibility = View.VISIBLE
    }


    private fun hideSaveUI() {
        rl_save_image.visibility = View.GONE
    }


    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun requestPermission() {
        saveImageToDir()
    }


    /**
     * 存在本地相册
     */
    private fun saveImageToDir() {
        // Saves the drawable Glide is currently showing; before it has loaded, or after a failed
        // load, there is none and nothing is saved.
        val bitmap = iv_content.drawable?.toBitmap() ?: return
        BitmapUtils.saveBitmap(this, bitmap, filePrefixName)
        // The success banner is shown before the panel closes, and both happen only after
        // saveBitmap returns.
        showSaveSuccUI()
        hideSaveUI()
    }


    private fun showSaveSuccUI() {
        ll_save_image_success.visibility = View.VISIBLE
        MainScope().launch {
            delay(2000L)
            // The banner is hidden after 2000 ms. This job is not stored, so onDestroy does not
            // cancel it.
            ll_save_image_success.visibility = View.GONE
        }
    }


    override fun onResume() {
        super.onResume()
        // Repeated on every resume because the bars can reappear while the activity is in the
        // background.
        hideStatusBar()
        hideNavigationBar()
    }


    override fun onDestroy() {
        super.onDestroy()
        delayJob?.cancel()
    }


    /**
     * 显示手机提供的提示原因
     */
    @OnShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showRationale(request: PermissionRequest){
        // Asks the system again with requestPermissionCode instead of showing an explanation or
        // calling request.proceed().
        ActivityCompat.requestPermissions(this@ImageViewerActivity,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestPermissionCode)
    }


    /**
     * 读取sd卡读写文件权限被永久拒绝
     */
    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun onNeverAskAgain() {
        showToast("请允许存储权限")
    }


    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun onDenied() {
        showToast("请允许存储权限")
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards to the generated dispatcher, which picks requestPermission, onDenied or
        // onNeverAskAgain from grantResults.
        onRequestPermissionsResult(requestCode, grantResults)
    }


    override fun getResources(): Resources {
        // Density is adapted on every resource lookup so layouts scale to the design width. Any
        // failure is ignored and the unadapted resources are returned.
        try {
            // 以540为设计宽度适配屏幕密度
            AutoSizeCompat.autoConvertDensity(super.getResources(), Constant.DESIGN_WIDTH, false)
        } catch (e: Throwable) {
        }
        return super.getResources()
    }

}
