package ai.homebase.common.ui.mappers

import androidx.annotation.RawRes

/**
 * Implemented by hosts that play a video above a split-screen bottom menu.
 */
interface SplitScreenVideoMap {
    fun startVideo(@RawRes videoId: Int)
    fun stopVideo()
}
