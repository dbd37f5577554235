/*
 * Plays a looping raw video on a TextureView, fading the view in once playback starts and out
 * before release. start(resId) only records the resource and hooks up the surface listener. The
 * MediaPlayer is built later by the listener, when a surface appears or a frame updates while the
 * view is visible. The listener and stop() share the player field, and each teardown sets it to
 * null so a fresh player can be made.
 */
package ai.homebase.common.services

import ai.homebase.common.R
import ai.homebase.common.Tools.Logger
import ai.homebase.common.Util.AnimatorListener

import android.animation.Animator
import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.view.Surface
import android.view.TextureView
import android.view.View

class MediaService(context: Context, private val mMenuFrameVideo: TextureView) {

    /**
     * Raw resource played on the next setup; start(resId) replaces it.
     */
    private var currentMediaResource = R.raw.lock_vid
    private var player: MediaPlayer? = null
    private val context: Context = context

    private val listener: TextureView.SurfaceTextureListener = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
            Logger.error("Surface Available")
            start(surface)
        }

        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
            Logger.error("Surface Size Changed")
        }

        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
            Logger.error("Surface destroyed")
            player?.release()
            player = null
            // Returning true lets TextureView release the SurfaceTexture itself.
            return true
        }

        // Runs on each new frame, so the null guard in start keeps this cheap once a player
        // exists.
        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
            val visibility = mMenuFrameVideo.visibility
            if (visibility == View.VISIBLE) {
                start(surface)
            }
        }

        private fun start(surface: SurfaceTexture) {
            try {
                if (player != null) return

                player = MediaPlayer()
                // Builds an android.resource URI from the package name and resource id so
                // MediaPlayer can open the raw file.
                val uri = "android.resource://" + context.packageName + "/" + currentMediaResource
                player?.setDataSource(context, Uri.parse(uri))
                player?.setSurface(Surface(surface))
                player?.prepare()
                player?.isLooping = true
                player?.start()
                // Fades in from the alpha 0 set by start(resId); clearing the listener drops any
                // end action left over from the fade in stop().
                mMenuFrameVideo.animate()?.alpha(1f)?.setDuration(500)?.setListener(null)
            } catch (e: Exception) {
                Logger.error("startVideo error")
                e.printStackTrace()
                // A failed setup releases the partial player and sets it to null so a later
                // surface event can retry.
                player?.release()
                player = null
            }
        }
    }

    fun start(resId: Int) {
        try {
            currentMediaResource = resId
            mMenuFrameVideo.surfaceTextureListener = listener
            mMenuFrameVideo.alpha = 0f
            mMenuFrameVideo.visibility = View.VISIBLE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun stop() {
        try {
            if (mMenuFrameVideo.visibility == View.VISIBLE) {
                mMenuFrameVideo.animate()
                        .alpha(0f)
                        .setDuration(50)
                        .setListener(object : AnimatorListener() {
                            // Teardown and hiding wait for the 50 ms fade-out to end; player may
                            // already be null if the surface was destroyed first.
                            override fun onAnimationEnd(animation: Animator) {
                                if (player != null) {
                                    player?.stop()
                                    player?.release()
                                    player = null
                                }
                                mMenuFrameVideo.visibility = View.GONE
                            }
                        })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
