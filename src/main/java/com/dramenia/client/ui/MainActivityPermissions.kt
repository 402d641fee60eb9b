/*
 * Follows the same flow as the image viewer's, but for camera and microphone access in the main
 * activity. It proceeds when both are held, offers a rationale, or asks the system, then routes
 * the forwarded result to requestPermission, onNeverAskAgain or onDenied.
 */
package com.dramenia.client.ui

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.PermissionUtils
import java.lang.ref.WeakReference

private const val CAMERA_REQUEST_CODE = 1

private val CAMERA_PERMISSIONS = arrayOf("android.permission.CAMERA", "android.permission.RECORD_AUDIO")

fun MainActivity.requestPermissionWithPermissionCheck() {
    // Counts as granted only when every permission in the array is held, so having just the camera
    // still leads to a request.
    if (PermissionUtils.hasSelfPermissions(this, *CAMERA_PERMISSIONS)) {
        requestPermission()
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(this,
        *CAMERA_PERMISSIONS)) {
        showRationale(MainActivityPermissionRequest(this))
    } else {
        ActivityCompat.requestPermissions(this, CAMERA_PERMISSIONS,CAMERA_REQUEST_CODE)
    }
}

fun MainActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when(requestCode) {
        CAMERA_REQUEST_CODE -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                requestPermission()
            } else {if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *CAMERA_PERMISSIONS)) {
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
 * Keeps the activity weakly so a pending rationale does not hold it. If the activity is gone,
 * proceed and cancel do nothing.
 */
private class MainActivityPermissionRequest(target: MainActivity) : PermissionRequest {
  private val weakTarget: WeakReference<MainActivity> = WeakReference(target)

  override fun proceed() {
    val target = weakTarget.get() ?: return
    ActivityCompat.requestPermissions(target, CAMERA_PERMISSIONS, CAMERA_REQUEST_CODE)
  }

  override fun cancel() {
    val target = weakTarget.get() ?: return
    target.onDenied()
  }
}
