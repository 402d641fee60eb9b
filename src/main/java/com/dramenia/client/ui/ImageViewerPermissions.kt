/*
 * Gets write access to external storage for the image viewer and routes the system's answer. The
 * check call has three outcomes: it proceeds at once when access is already held, passes
 * showRationale a request object when an explanation is due, or asks the system directly. The
 * activity must forward its result callback here, so the same request code leads to
 * requestPermission, onNeverAskAgain or onDenied.
 */
package com.dramenia.client.ui

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.PermissionUtils
import java.lang.ref.WeakReference

/**
 * Shared by both ask paths and the result switch. Results under any other code are ignored.
 */
private const val STORAGE_REQUEST_CODE = 0

private val STORAGE_PERMISSIONS = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")

fun ImageViewerActivity.requestPermissionWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *STORAGE_PERMISSIONS)) {
        requestPermission()
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(this,
        *STORAGE_PERMISSIONS)) {
        showRationale(ImageViewerPermissionRequest(this))
    } else {
        ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS,STORAGE_REQUEST_CODE)
    }
}

fun ImageViewerActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when(requestCode) {
        STORAGE_REQUEST_CODE -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                requestPermission()
            } else {if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *STORAGE_PERMISSIONS)) {
                onNeverAskAgain()
                } else {
                onDenied()
                }
            }
        return
        }
        else -> {
        }
    }
}

/**
 * Holds the activity weakly, like MainActivityPermissionRequest; proceed asks again under
 * STORAGE_REQUEST_CODE, cancel reports the denial.
 */
private class ImageViewerPermissionRequest(target: ImageViewerActivity) : PermissionRequest {
  private val weakTarget: WeakReference<ImageViewerActivity> = WeakReference(target)

  override fun proceed() {
    val target = weakTarget.get() ?: return
    ActivityCompat.requestPermissions(target, STORAGE_PERMISSIONS, STORAGE_REQUEST_CODE)
  }

  override fun cancel() {
    val target = weakTarget.get() ?: return
    target.onDenied()
  }
}
