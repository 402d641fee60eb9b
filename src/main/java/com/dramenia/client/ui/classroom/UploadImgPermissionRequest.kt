/*
 * Turns a permission prompt into actions on an UploadImgActivity held weakly: proceeding requests
 * the camera permissions, cancelling reports the denial.
 */
package com.dramenia.client.ui.classroom

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionRequest
import java.lang.ref.WeakReference

/**
 * Permission request for [UploadImgActivity]; holds the activity weakly so it can be collected.
 */
internal class UploadImgPermissionRequest(target: UploadImgActivity) : PermissionRequest {
    private val weakTarget: WeakReference<UploadImgActivity>

    init {
        weakTarget = WeakReference(target)
    }

    override fun proceed() {
        // Returns silently once the activity has been collected.
        val target = weakTarget.get() ?: return
        // The result comes back to the activity tagged with request code 2.
        ActivityCompat.requestPermissions(target, getCameraPermissions(), 2)
    }

    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.onDenied()
    }
}
