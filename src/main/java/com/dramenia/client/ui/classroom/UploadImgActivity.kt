/*
 * Takes one photo with the system camera, scales it down, hands it to UploadImgUtil and closes
 * with a result for the caller. onCreate reads ROOM_ID and CALLBACK_TYPE and starts the camera
 * permission check from UploadImgPermission.kt. Once the permission is granted, requestPermission
 * waits 500 ms and launchCamera stores the camera's output target in imageUri; this is a
 * MediaStore row, a FileProvider uri or a plain file uri, depending on API level. onActivityResult
 * then either processes that file or treats the capture as cancelled. The callback type decides
 * whether the activity waits for the upload (homework and entrance test) or returns at once with
 * HAS_TAKE_PIC and TAKE_PIC_PATH (the VIP types).
 */
package com.dramenia.client.ui.classroom

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import com.dramenia.base.ui.BaseActivity
import com.dramenia.client.config.Constant
import com.dramenia.client.util.ImageUtils
import com.dramenia.client.util.UploadImgUtil
import com.dramenia.client.util.errorLog
import com.dramenia.client.util.getDeviceWidth
import com.dramenia.client.util.getUploadAnswerKey
import com.dramenia.client.util.showToast
import com.dramenia.client.utils.UriUtils
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.AutoSizeConfig
import permissions.dispatcher.PermissionRequest
import java.io.File

class UploadImgActivity : BaseActivity() {

    /**
     * Output target given to the camera in launchCamera and read back in processCapturedPhoto,
     * which dereferences it; it must be set before the camera result arrives.
     */
    private var imageUri: Uri? = null

    // 与权限结果处理中的请求码保持一致
    private var rationaleRequestCode = 2

    /**
     * Stays empty unless uploadSuccess runs. finish always returns it under INTENT_UPLOADURL, so
     * an empty value means no upload finished.
     */
    private var uploadUrl = ""

    /**
     * Replaced in onCreate by the ROOM_ID extra, and used as the last folder of the upload path
     * android_homework/<roomId>.
     */
    private var roomId = "448401"

    /**
     * Homework and entrance test wait for the upload and toast on failure. UPLOAD_VIP_HOMEWORK and
     * UPLOAD_VIP_CHAT_IMAGE return at once, and they report failures as HAS_TAKE_PIC false instead
     * of a toast.
     */
    private var callbackType: Int = Constant.UPLOAD_HOMEWORK

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        setStatusBarBackground(com.dramenia.client.R.color.transparent)
        setNavigationBarBackground(com.dramenia.client.R.color.transparent)
        roomId = "${intent.getStringExtra("ROOM_ID")}"
        callbackType = intent.getIntExtra("CALLBACK_TYPE", Constant.UPLOAD_HOMEWORK)
        // The camera only opens through this check; if CAMERA is already granted, it goes straight
        // to requestPermission.
        requestPermissionWithPermissionCheck()
    }

    /**
     * Builds an image-capture intent whose EXTRA_OUTPUT points at imageUri. Each way of failing
     * ends in onCameraFailed, so the activity does not stay open without a camera: no uri made, no
     * activity resolving the intent, or startActivityForResult throwing.
     */
    private fun launchCamera() {
        // 系统相机 action
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // 在 Android 10 及以上，且 App 没有开启 requestLegacyExternalStorage
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()) {
            // 插入 MediaStore，由系统分配路径，存储到相册位置
            imageUri = createImageUri()
            // createImageUri returns null when the insert fails; that null reaches onCameraFailed
            // through the elvis branch below.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Android 7 及以上（Android 10 及以上时为开启了 requestLegacyExternalStorage）
                val file = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "${System.currentTimeMillis()}.jpg")
                // The authority must be a declared FileProvider whose paths cover this Pictures
                // folder, otherwise getUriForFile throws IllegalArgumentException.
                imageUri = FileProvider.getUriForFile(
                        this, "com.dramenia.client", file
                )
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } else {
                // Android 6 及以下
                imageUri = Uri.fromFile(
                        File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "${System.currentTimeMillis()}.jpg")
                )
            }
        }
        imageUri?.let {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
            // Without a matching camera app, resolveActivity returns null and starting the intent
            // would throw ActivityNotFoundException.
            if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                try {
                    // 1001 is the request code onActivityResult checks.
                    startActivityForResult(intent, 1001)
                } catch (e: Throwable) {
                    onCameraFailed()
                }
            } else {
                onCameraFailed()
            }
        } ?: onCameraFailed()
    }

    /**
     * Only RESULT_OK for request 1001 goes on to processing. Any other request code or result,
     * such as a camera closed with back, is handled as a cancelled capture.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                processCapturedPhoto()
                return
            }
        }
        onCaptureCanceled()
    }

    /**
     * Turns imageUri into a file and decodes it scaled against Constant.MAX_IMAGE_WIDTH. The
     * scaled copy is saved beside the original, and the original is uploaded if decoding or saving
     * fails. Homework and entrance test then wait for UploadImgUtil's listeners, while the VIP
     * types finish immediately.
     */
    private fun processCapturedPhoto() {
        if (callbackType == Constant.UPLOAD_HOMEWORK || callbackType == Constant.UPLOAD_ENTRANCETEST) {
            //兼容540分辨率布局
            AutoSizeCompat.autoConvertDensity(super.getResources(),Constant.DESIGN_WIDTH,false)
            showLoading(false, "上传中...")
        }
        // If the uri cannot be turned into a file, src is null and the whole block falls through
        // to onCaptureCanceled.
        val src = UriUtils.uriToFile(imageUri!!)
        // Starts as the camera's own file and is swapped only when saveBitmap returns the scaled
        // copy.
        var imgFile: File? = src
        src?.let {
            val bitmap = ImageUtils.decodeScaledBitmap(it, Constant.MAX_IMAGE_WIDTH)
            if (bitmap != null) {
                // The copy is named with the upload answer key followed by the current time in
                // milliseconds and .jpg, in the same folder as the photo.
                val file = ImageUtils.saveBitmap(
                        bitmap, imgFile!!.parent,
                        "${getUploadAnswerKey()}${System.currentTimeMillis()}.jpg"
                )
                if (file != null) {
                    imgFile = file
                }
            }
            if (callbackType == Constant.UPLOAD_HOMEWORK || callbackType == Constant.UPLOAD_ENTRANCETEST) {
                // The listeners are set before the upload starts. Success keeps the url for
                // finish, and failure toasts and closes.
                UploadImgUtil.setOnUploadSuccess { url -> uploadSuccess(url) }
                UploadImgUtil.setOnUploadFailure { showUploadFailure() }
                UploadImgUtil.upload(imgFile!!, "android_homework" + File.separator + roomId)
            } else if (callbackType == Constant.UPLOAD_VIP_HOMEWORK) {
                // This branch sets no UploadImgUtil listeners, which leaves those
                // VipClassRoomActivity.takePhoto set before starting this activity. The result
                // only says that a photo was taken.
                UploadImgUtil.upload(imgFile!!, "android_homework" + File.separator + roomId)
                finishWithResult(true, "")
            } else if (callbackType == Constant.UPLOAD_VIP_CHAT_IMAGE) {
                // The local absolute path goes back as TAKE_PIC_PATH while uploadInBackground
                // runs.
                UploadImgUtil.uploadInBackground(imgFile!!, "android_homework" + File.separator + roomId)
                finishWithResult(true, imgFile!!.absolutePath)
            }
        } ?: onCaptureCanceled()
    }

    /**
     * Reached only through the success listener set in processCapturedPhoto; finish then returns
     * the url.
     */
    private fun uploadSuccess(url: String) {
        uploadUrl = url
        finish()
    }

    /**
     * VIP callers get HAS_TAKE_PIC false. Other callers get a toast and finish, which returns an
     * empty INTENT_UPLOADURL.
     */
    private fun onCameraFailed() {
        if (callbackType == Constant.UPLOAD_VIP_HOMEWORK || callbackType == Constant.UPLOAD_VIP_CHAT_IMAGE) {
            finishWithResult(false, "")
        } else {
            showToast("请检查摄像头")
            finish()
        }
    }

    /**
     * Runs on the UI thread whichever thread calls it.
     */
    private fun onCaptureCanceled() {
        runOnUiThread {
            if (callbackType == Constant.UPLOAD_VIP_HOMEWORK || callbackType == Constant.UPLOAD_VIP_CHAT_IMAGE) {
                finishWithResult(false, "")
            } else {
                showToast("请拍照后重新上传")
                finish()
            }
        }
    }

    /**
     * Runs the toast and finish on the UI thread, whatever thread the failure listener is called
     * on.
     */
    private fun showUploadFailure() {
        runOnUiThread {
            showToast("作业上传失败，请重新尝试")
            finish()
        }
    }

    /**
     * Calls super.finish directly, so the result set here is not replaced by the INTENT_UPLOADURL
     * one in finish. The VIP paths that use it never show the loading dialog.
     */
    private fun finishWithResult(hasTake: Boolean, filePath: String) {
        val intent = Intent()
        intent.putExtra("HAS_TAKE_PIC", hasTake)
        intent.putExtra("TAKE_PIC_PATH", filePath)
        // The result code is 1001, not RESULT_OK, so callers must compare against 1001.
        setResult(1001, intent)
        super.finish()
    }

    /**
     * Every exit except finishWithResult comes through here. It hides loading and sets result 1001
     * with INTENT_UPLOADURL, which is empty unless an upload succeeded.
     */
    override fun finish() {
        hideLoading()
        val intent = Intent()
        intent.putExtra("INTENT_UPLOADURL", uploadUrl)
        setResult(1001, intent)
        super.finish()
    }

    /**
     * Called by the permission helpers once CAMERA is granted. MainScope runs launchCamera on the
     * main thread after a 500 ms delay.
     */
    fun requestPermission() {
        errorLog("requestPermission")
        MainScope().launch {
            delay(500)
            errorLog("takePhoto")
            launchCamera()
        }
    }

    /**
     * Ignores the PermissionRequest and asks for CAMERA again with rationaleRequestCode, so the
     * answer reaches the same branch of the result handler.
     */
    fun showRationale(request: PermissionRequest) {
        ActivityCompat.requestPermissions(
            this, arrayOf(Manifest.permission.CAMERA), rationaleRequestCode
        )
    }

    /**
     * Both denial outcomes close through finish, so the caller still gets result 1001 with an
     * empty url.
     */
    fun onDenied() {
        showToast("请允许摄像头权限")
        finish()
    }

    fun onNeverAskAgain() {
        showToast("请允许摄像头权限")
        finish()
    }

    /**
     * The two-argument call resolves to the extension in UploadImgPermission.kt, not to this
     * three-argument member.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * Returns the content uri of a new row named IMG_<milliseconds>.jpg, or null when insert
     * fails.
     */
    fun createImageUri(): Uri? {
        val name = "IMG_${System.currentTimeMillis()}.jpg"
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name)
        // RELATIVE_PATH exists only from API 29, which matches the Q check in the only caller.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Pictures")
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/JPEG")
        return contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
    }

    /**
     * Every resource lookup reapplies AutoSize's density conversion against Constant.DESIGN_WIDTH.
     * If anything throws, the unconverted resources are returned.
     */
    override fun getResources(): Resources {
       return try {
            AutoSizeConfig.getInstance().setUseDeviceSize(true)
            AutoSizeConfig.getInstance().setScreenHeight(getDeviceWidth())
            AutoSizeCompat.autoConvertDensity(super.getResources(),Constant.DESIGN_WIDTH,false)
            super.getResources()
        } catch (e: Throwable) {
            super.getResources()
        }
    }

}
