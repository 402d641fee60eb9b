/*
 * Checks and requests the CAMERA permission for UploadImgActivity and routes the answer back to
 * it. requestPermissionWithPermissionCheck calls requestPermission at once when the permission is
 * granted; otherwise it asks the system, through showRationale when a rationale is due. The
 * activity's onRequestPermissionsResult forwards to the extension here, which calls
 * requestPermission, onNeverAskAgain or onDenied.
 */
package com.dramenia.client.ui.classroom

import android.Manifest
import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

/**
 * Must equal rationaleRequestCode in UploadImgActivity, because both requests are answered only
 * under this code.
 */
private const val REQUEST_REQUESTPERMISSION = 2

private val PERMISSION_REQUESTPERMISSION = arrayOf(Manifest.permission.CAMERA)

fun getCameraPermissions(): Array<String> = PERMISSION_REQUESTPERMISSION

fun UploadImgActivity.requestPermissionWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_REQUESTPERMISSION)) {
        requestPermission()
    } else {
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_REQUESTPERMISSION)) {
            showRationale(UploadImgPermissionRequest(this))
        } else {
            ActivityCompat.requestPermissions(this, PERMISSION_REQUESTPERMISSION, REQUEST_REQUESTPERMISSION)
        }
    }
}

fun UploadImgActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_REQUESTPERMISSION -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                requestPermission()
            } else {
                // After a denial, no rationale being due means the user chose not to be asked
                // again.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_REQUESTPERMISSION)) {
                    onNeverAskAgain()
                } else {
                    onDenied()
                }
            }
        }
        else -> {
        }
    }
}
