/*
 * Lets the user take or pick a photo, saves it as a JPEG, straightens it using its EXIF
 * orientation and, for profile images, uploads it and keeps a private copy.
 * selectCameraOrImagesDialog leads to takePicture or selectPicture, which set imageFile and
 * imageFileUri and start an activity for result using the companion request codes. The hosting
 * activity must then pass the result back to onCameraTakeRequestResult or onPickImageRequestResult
 * on this same instance, because both read imageFile. Each result goes through bitmapToFile and
 * then checkRotation, both of which rewrite imageFile. Uploads then choose the Admin or Tenant
 * service by user type and share compositeDisposable.
 */
package ai.homebase.common.Tools

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.Network.API.AdminService
import ai.homebase.common.Network.API.TenantService
import ai.homebase.common.Network.response.EmptyResponse
import ai.homebase.common.Network.util.CallbackWrapper
import ai.homebase.common.R
import ai.homebase.common.model.Admin
import ai.homebase.common.model.Tenant
import ai.homebase.common.model.UserRole

import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.bugsnag.android.Bugsnag
import com.squareup.picasso.Picasso

import io.reactivex.disposables.CompositeDisposable

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One instance must outlive the round trip to the camera or gallery, since the target file chosen
 * before launch is used again when the result arrives.
 */
class ImageRequestController(private val mUser : UserRole, private val isProfileImage: Boolean) {
    /**
     * Content URI from the FileProvider authority packageName + ".file_provider"; it is reassigned
     * after every re-encode in bitmapToFile.
     */
    lateinit var imageFileUri: Uri
        private set
    /**
     * Destination JPEG in the public Pictures/Homebase folder; each re-encode overwrites it in
     * place.
     */
    lateinit var imageFile: File
        private set
    private var imageBitmap: Bitmap? = null
    /**
     * Holds the pending upload; the upload callbacks clear it once a request ends.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Each button dismisses the dialog after starting its action; cancel only dismisses.
     */
    fun selectCameraOrImagesDialog(context: Context){
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.select_image_or_camera_dialog)

        val takeButton = dialog.findViewById(R.id.buttonChooseCamera) as Button
        val selectButton = dialog.findViewById(R.id.buttonChooseImage) as Button
        val cancelButton = dialog.findViewById(R.id.buttonCancelImageDialog) as Button

        takeButton.setOnClickListener {
            takePicture(context)
            dialog.dismiss()
        }

        selectButton.setOnClickListener {
            selectPicture(context)
            dialog.dismiss()
        }

        cancelButton.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Decodes the picked content URI, writes it into imageFile, then reads the EXIF orientation
     * from the picked URI and applies it to imageFile. If selectPicture had no output file,
     * imageFile is unset and the access throws; the catch reports that to Bugsnag.
     */
    fun onPickImageRequestResult(context: Context, uri: Uri) {
        try {
            val bitmap: Bitmap = MediaStore.Images.Media.getBitmap(context.contentResolver, uri)
            bitmapToFile(context, bitmap)
            checkRotation(context, uri)
            if(isProfileImage) uploadImage(imageFile, mUser, context)
        } catch (e: Exception) {
            Bugsnag.notify(e)
        }
    }

    /**
     * The camera has already written its full-size image to imageFileUri; that image is decoded
     * and re-encoded into the same file. Only IOException is caught here.
     */
    fun onCameraTakeRequestResult(context: Context) {
        try {
            val contentResolver = context.contentResolver
            @Suppress("DEPRECATION")
            val bitmap: Bitmap = MediaStore.Images.Media.getBitmap(contentResolver, imageFileUri)
            bitmapToFile(context, bitmap)
            checkRotation(context, imageFileUri)
            if(isProfileImage) uploadImage(imageFile, mUser, context)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Any user that is not a Tenant is cast to Admin, so another role or a null user throws at
     * this point.
     */
    private fun uploadImage(file: File, user: UserRole?, context: Context){
        if(user is Tenant) uploadImage(file, user, context)
        else uploadImage(file, user as Admin, context)
    }

    private fun takePicture(context: Context) {
        val takeImageIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val photoFile = getOutputPhotoFile(context)

        // When no output file can be made, nothing is launched and the dialog simply closes.
        if(photoFile != null){
            imageFile = photoFile
            try {
                // The file is created before the URI is handed out; if creation fails, the method
                // returns without launching the camera.
                imageFile.createNewFile()
            } catch (e: Exception) {
                return
            }
            // The camera starts only if some activity handles the capture intent. Otherwise the
            // empty file stays on disk and nothing else happens.
            if (takeImageIntent.resolveActivity(context.packageManager) != null) {
                val providerPath = (context.applicationContext.packageName + ".file_provider")
                imageFileUri = FileProvider.getUriForFile(context, providerPath, imageFile)
                takeImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri)
                takeImageIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

                (context as AppCompatActivity).startActivityForResult(takeImageIntent, Companion.CAMERA_TAKE_REQUEST)
            }
        }
    }

    private fun selectPicture(context: Context) {
        val selectImageIntent = Intent()
        selectImageIntent.type = "image/*"
        selectImageIntent.action = Intent.ACTION_GET_CONTENT

        // The picked image comes back as a URI in the result; imageFile here only receives the
        // re-encoded copy.
        val photoFile = getOutputPhotoFile(context)
        if(photoFile != null){
            imageFile = photoFile
            val providerPath = (context.applicationContext.packageName + ".file_provider")
            imageFileUri = FileProvider.getUriForFile(context, providerPath, imageFile)
            selectImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri)

            (context as AppCompatActivity).startActivityForResult(Intent.createChooser(selectImageIntent, "Select Picture"), Companion.PICK_IMAGE_REQUEST)
        }
    }

    /**
     * Creates the Homebase folder under the public Pictures directory if needed. Returns null if
     * that folder cannot be made.
     */
    private fun getOutputPhotoFile(context: Context): File? {
        val directory = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Homebase")
        if (!directory.exists() && !directory.mkdirs()) {
            Log.e("HOMEBASE", "Failed to create storage directory.")
            return null
        }

        // The file name has one-second resolution, so two captures in the same second map to the
        // same IMG_ file.
        val timeStamp = SimpleDateFormat("yyyMMdd_HHmmss", Locale.US).format(Date())

        return File(directory.path + File.separator + "IMG_" + timeStamp + ".jpg")
    }

    /**
     * Compresses at JPEG quality 50 and overwrites imageFile, then refreshes imageFileUri.
     * Failures go to Bugsnag and can leave the file partly written.
     */
    private fun bitmapToFile(context: Context, bitmap: Bitmap){
        try {
            val bos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos)

            val bitmapdata = bos.toByteArray()
            val fos = FileOutputStream(imageFile)
            fos.write(bitmapdata)
            fos.flush()
            fos.close()

            val providerPath = (context.applicationContext.packageName + ".file_provider")
            imageFileUri = FileProvider.getUriForFile(context, providerPath, imageFile)
        } catch (e: Exception) {
            Bugsnag.notify(e)
        }
    }

    /**
     * Sends the file as the multipart part "image", passing user.id twice. Both onError and
     * onComplete refresh the user and save the local copy, so the local profile image changes even
     * when the upload fails.
     */
    private fun uploadImage(file: File, user : Admin, context: Context){
        val adminService = AdminService.getInstance()
        val fileBody: RequestBody = RequestBody.create(MediaType.parse("image/jpg"), file)
        val body = MultipartBody.Part.createFormData("image", file.name, fileBody)

        compositeDisposable.add(
            adminService.postProfileImage(user.id, user.id, body)
                .subscribeWith(object: CallbackWrapper<EmptyResponse>(){
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        ApplicationProxy.application.updateUser()
                        saveProfileImageFromFile(context, file)
                        compositeDisposable.clear()
                    }
                    override fun onComplete() {
                        super.onComplete()
                        ApplicationProxy.application.updateUser()
                        saveProfileImageFromFile(context, file)
                        compositeDisposable.clear()
                    }
                })
        )
    }
    /**
     * Unlike the admin path, the local copy is saved and the user refreshed only in onSuccess.
     * onComplete only clears the subscriptions.
     */
    private fun uploadImage(file: File, user : Tenant, context: Context) {
        val tenantService = TenantService.instance
        val fileBody: RequestBody = RequestBody.create(MediaType.parse("image/jpg"), file)
        val body: MultipartBody.Part = MultipartBody.Part.createFormData("image", file.name, fileBody)

        compositeDisposable.add(
            tenantService.postProfileImage(user.id, user.id, user.layerId, body)
                .subscribeWith(object: CallbackWrapper<EmptyResponse>(){
                    override fun onSuccess(body: EmptyResponse) {
                        super.onSuccess(body)
                        saveProfileImageFromFile(context, file)
                        ApplicationProxy.application.updateUser()
                    }
                    override fun onComplete() {
                        super.onComplete()
                        compositeDisposable.clear()
                    }
                })
        )
    }

    private fun checkRotation(context: Context, uri: Uri){
        try {
            // Only above API 23; on older devices the image keeps whatever orientation it was
            // decoded with.
            if (Build.VERSION.SDK_INT > 23) {
                // A null stream makes the !! throw; that exception, like any EXIF read error, is
                // only logged.
                val ei = context.contentResolver.openInputStream(uri)!!.use { ExifInterface(it) }
                // For example, ROTATE_90 decodes imageFile, turns it 90 degrees and re-encodes it,
                // so a 4000x3000 image becomes 3000x4000. This is a second quality-50 pass.
                // Flipped or unknown orientations leave the file as it is.
                when (ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> {
                        val bitmap: Bitmap = BitmapFactory.decodeFile(imageFile.absolutePath)
                        bitmapToFile(context, rotateImage(bitmap, 90f))
                    }

                    ExifInterface.ORIENTATION_ROTATE_180 -> {
                        val bitmap: Bitmap = BitmapFactory.decodeFile(imageFile.absolutePath)
                        bitmapToFile(context, rotateImage(bitmap, 180f))
                    }

                    ExifInterface.ORIENTATION_ROTATE_270 -> {
                        val bitmap: Bitmap = BitmapFactory.decodeFile(imageFile.absolutePath)
                        bitmapToFile(context, rotateImage(bitmap, 270f))
                    }
                }
            }
        }catch (e: Exception){
            Log.e("ImageController", "Exif orientation data undefined")
        }
    }

    /**
     * The matrix rotates about the origin, and createBitmap sizes the result to the rotated
     * bounds. Filtering smooths the resampled pixels.
     */
    private fun rotateImage(source: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

    /**
     * Empties the profile directory, then copies the file to profile.jpg over file channels. Copy
     * errors are ignored, which can leave the directory empty or profile.jpg partly written. The
     * Picasso cache entry is then invalidated so views reload the new file.
     */
    private fun saveProfileImageFromFile(context: Context, file: File){
        removeProfileImage(context)
        val directory = getProfileDirectory(context)
        val myImageFile = File(directory, "profile.jpg")

        try {
            FileInputStream(file).channel.use { src ->
                FileOutputStream(myImageFile).channel.use { dst ->
                    dst.transferFrom(src, 0, src.size())
                }
            }
        } catch (e: IOException) {
        }

        Picasso.get().invalidate(myImageFile)
    }

    /**
     * getDir returns an app-private directory and creates it if it is missing.
     */
    private fun getProfileDirectory(context: Context): File {
        val cw = ContextWrapper(context.applicationContext)
        return cw.getDir("imageDir", Context.MODE_PRIVATE)
    }

    private fun removeProfileImage(context: Context){
        val directory = getProfileDirectory(context)
        // Every entry in the directory is deleted, so profile.jpg is the only file it holds
        // afterwards.
        for (file: File in directory.listFiles())
            file.delete()
    }

    companion object{
        /**
         * The hosting activity matches its result requestCode against these codes.
         * REQUEST_CAMERA_CODE is not used by this class.
         */
        var REQUEST_CAMERA_CODE = 1
            private set
        var CAMERA_TAKE_REQUEST = 2
            private set
        var PICK_IMAGE_REQUEST = 3
            private set
    }
}
