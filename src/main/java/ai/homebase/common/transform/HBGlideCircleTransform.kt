/*
 * Crops each bitmap Glide loads into a centred circle with Glide's own circleCrop. Every instance
 * counts as the same transformation, since equals, hashCode and the disk cache key all come from
 * one fixed ID, so Glide's caches reuse results across instances.
 */
package ai.homebase.common.transform

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Crops the image to a centred circle (transparent outside), sized to the target.
 */
class HBGlideCircleTransform : BitmapTransformation() {

    companion object {
        private const val ID = "ai.homebase.common.transform.HBGlideCircleTransform"
        private val ID_BYTES = ID.toByteArray(Charsets.UTF_8)
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
    }

    /**
     * Any two instances are equal, matching a hashCode taken from the same ID.
     */
    override fun equals(other: Any?): Boolean = other is HBGlideCircleTransform

    override fun hashCode(): Int = ID.hashCode()
}
