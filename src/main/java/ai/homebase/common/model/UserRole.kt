/*
 * Holds a user record that Gson maps from JSON field names, plus helpers that keep one cached
 * profile picture, profile.jpg, in the app-private directory imageDir. The picture can come from a
 * URL loaded by Picasso, from a copied file or from a bitmap, and all three write the path that
 * getSavedProfileImage returns. The URL route finishes later: Picasso calls the target, which
 * writes the JPEG on a new thread. resetProfileDirectory clears both the cached picture and the
 * package's folder under public Pictures.
 */
package ai.homebase.common.model

import ai.homebase.common.Tools.Logger
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Environment
import android.util.Log
import com.google.gson.annotations.SerializedName
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

open class UserRole {
    /**
     * Gson fills lateinit fields by reflection, and reading one the JSON left out throws
     * UninitializedPropertyAccessException.
     */
    @SerializedName("phone_number")
    lateinit var phoneNumber: String

    @SerializedName("image_link")
    lateinit var imageLink: String

    @SerializedName("first_name")
    lateinit var firstName: String

    @SerializedName("uuid")
    lateinit var uuid: String

    @SerializedName("email")
    lateinit var email: String

    @SerializedName("last_name")
    lateinit var lastName: String

    @SerializedName("layer_id")
    lateinit var layerId: String

    @SerializedName("tos_accepted")
    var tosAccepted = false

    /**
     * Gson can build this class through its no-argument constructor, so -1 remains when the JSON
     * has no id.
     */
    @SerializedName("id")
    var id = -1

    @SerializedName("image_uuid")
    val imageUuid: String? = null

    @SerializedName("created_at")
    lateinit var createdAt: String

    @SerializedName("updated_at")
    lateinit var updatedAt: String

    @SerializedName("deleted_at")
    val deletedAt: String? = null

    @SerializedName("telmetia_user")
    var telmetiaUser: TelmetiaUser? = null

    @SerializedName("access_token")
    var accessToken = ""

    // Strong reference so Picasso's weakly held target is not collected before loading finishes
    private var lTarget: Target? = null

    val fullName: String
        get() = "$firstName $lastName"

    /**
     * Takes the first character of each name, so "Ana" and "Ruiz" give "AR". Both names must be
     * non-empty, or the indexing throws.
     */
    val initials: String
        get() = firstName[0].toString() + lastName[0].toString() + ""

    fun saveProfileImageFromUrl(context: Context) {
        // Uses imageLink, which must already be set.
        saveProfileImageFromUrl(context, imageLink)
    }

    fun saveProfileImageFromUrl(context: Context, url: String?) {
        val wrapper = ContextWrapper(context.applicationContext)
        val mDirectory = wrapper.getDir("imageDir", Context.MODE_PRIVATE)
        val mFile = File(mDirectory, "profile.jpg")
        val target = object : Target {
            // Picasso calls this on its callback thread, so the compression and disk write are
            // moved to a separate thread.
            override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                Thread {
                    try {
                        mFile.createNewFile()
                        // FileOutputStream truncates any earlier profile.jpg before the JPEG is
                        // written at quality 80.
                        val ostream = FileOutputStream(mFile)
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, ostream)
                        ostream.flush()
                        ostream.close()
                    } catch (e: IOException) {
                        Log.e("IOException", e.localizedMessage)
                    }
                }.start()
            }

            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                Logger.debug(e)
            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
        }
        // A null or empty url starts no load and leaves lTarget unchanged.
        if (!url.isNullOrEmpty()) {
            Picasso.get().load(url).into(target)
            // Drops Picasso's cached entry for this file, so later loads of profile.jpg read it
            // from disk again.
            Picasso.get().invalidate(mFile)
            lTarget = target
        }
    }

    /**
     * Returns the handle whether or not the picture exists.
     */
    fun getSavedProfileImage(context: Context): File {
        val directory = getProfileDirectory(context)
        return File(directory, "profile.jpg")
    }

    fun saveProfileImageFromFile(file: File, context: Context) {
        // Deletes every file in imageDir first, not only profile.jpg.
        removeProfileImage(context)
        val directory = getProfileDirectory(context)
        val mFile = File(directory, "profile.jpg")
        try {
            // Copies the whole source through channels, and use closes both of them even if the
            // transfer throws.
            FileInputStream(file).channel.use { src ->
                FileOutputStream(mFile).channel.use { dst ->
                    dst.transferFrom(src, 0, src.size())
                }
            }
        } catch (e: IOException) {
            Logger.debug(e)
        }
        // Runs even when the copy failed.
        Picasso.get().invalidate(mFile)
    }

    fun saveProfileImageFromBitmap(bitmap: Bitmap, context: Context) {
        val mFile = getSavedProfileImage(context)
        try {
            // createNewFile returns false when profile.jpg already exists, so the bitmap is
            // written only if no saved picture is present.
            val newFile = mFile.createNewFile()
            if (newFile) {
                val fileOutputStream = FileOutputStream(mFile)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream)
                fileOutputStream.flush()
                fileOutputStream.close()
            }
        } catch (e: IOException) {
        }
    }

    fun resetProfileDirectory(context: Context) {
        removeTempFiles(context)
        removeProfileImage(context)
    }

    private fun getProfileDirectory(context: Context): File {
        val wrapper = ContextWrapper(context.applicationContext)
        return wrapper.getDir("imageDir", Context.MODE_PRIVATE)
    }

    private fun removeTempFiles(context: Context) {
        try {
            // listFiles gives null when the folder is missing, and iterating that null throws the
            // exception caught below.
            val cameraFiles = File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), context.applicationContext.packageName).listFiles()
            for (file in cameraFiles) {
                file.delete()
            }
        } catch (er: NullPointerException) {
        }
    }

    private fun removeProfileImage(context: Context) {
        // Unlike removeTempFiles, this catches nothing if listing fails.
        val list = getProfileDirectory(context).listFiles()
        for (file in list) {
            file.delete()
        }
    }
}
