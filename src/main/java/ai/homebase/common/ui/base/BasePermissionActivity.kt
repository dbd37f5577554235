package ai.homebase.common.ui.base

import ai.homebase.common.Tools.ImageRequestController
import ai.homebase.common.extensions.android.interfaces.IPermissionControl
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Asks for the runtime permissions the screens need and hands the results of the profile image
 * pickers (camera or gallery, started by ImageRequestController) to the registered listener.
 */
abstract class BasePermissionActivity : AppCompatActivity(), IPermissionControl {

    companion object {
        const val REQUEST_BLUETOOTH_CODE = 4
        private val BLUETOOTH_PERMISSIONS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    interface ProfileImageControllerListener {
        /** The camera wrote its picture into the controller's file. */
        fun onCameraRequest(context: Context)
        /** An image was picked from the gallery. */
        fun onImagePickRequest(context: Context, uri: Uri)
        /** Camera permission was just granted: the camera-or-gallery choice can be shown. */
        fun showSelectionDialog(context: Context)
    }

    private var profileImageListener: ProfileImageControllerListener? = null

    fun setProfileImageListener(listener: ProfileImageControllerListener?) {
        profileImageListener = listener
    }

    /**
     * True when the camera may be used. Otherwise asks for it and returns false; a grant then
     * calls the listener's showSelectionDialog.
     */
    fun hasCameraPermission(): Boolean {
        if (isGranted(Manifest.permission.CAMERA)) return true
        ActivityCompat.requestPermissions(
            this, arrayOf(Manifest.permission.CAMERA), ImageRequestController.REQUEST_CAMERA_CODE
        )
        return false
    }

    /**
     * True when Bluetooth scanning is allowed. Otherwise asks for it and returns false.
     */
    override fun hasBluetoothPermissions(): Boolean {
        if (hasBluetoothPermissionsNoQuery()) return true
        ActivityCompat.requestPermissions(this, BLUETOOTH_PERMISSIONS, REQUEST_BLUETOOTH_CODE)
        return false
    }

    /**
     * Like hasBluetoothPermissions, but never asks.
     */
    override fun hasBluetoothPermissionsNoQuery(): Boolean {
        return BLUETOOTH_PERMISSIONS.all { isGranted(it) }
    }

    private fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == ImageRequestController.REQUEST_CAMERA_CODE
            && grantResults.isNotEmpty()
            && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            profileImageListener?.showSelectionDialog(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled camera or picker leaves the image unchanged.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            ImageRequestController.CAMERA_TAKE_REQUEST -> profileImageListener?.onCameraRequest(this)
            ImageRequestController.PICK_IMAGE_REQUEST -> data?.data?.let { uri ->
                profileImageListener?.onImagePickRequest(this, uri)
            }
        }
    }
}
