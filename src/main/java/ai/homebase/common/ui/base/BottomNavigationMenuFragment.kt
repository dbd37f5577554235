/*
 * Bottom sheet style fragment that closes itself with a slide animation. dismiss marks it
 * dismissed, stops video if the activity implements SplitScreenVideoMap, and animates the view.
 * When the animation ends, it triggers the activity's back press and then the optional action.
 */
package ai.homebase.common.ui.base

import ai.homebase.common.R
import ai.homebase.common.ui.mappers.SplitScreenVideoMap
import android.util.Log
import android.view.animation.Animation
import android.view.animation.AnimationUtils

open class BottomNavigationMenuFragment : BackPressFragment() {

    companion object {
        val TAG = BottomNavigationMenuFragment::class.java.simpleName
    }

    private var isDismissed: Boolean = false

    fun dismiss(action: (() -> Unit)? = null) {
        isDismissed = true
        ((activity as? SplitScreenVideoMap))?.stopVideo()
        try {
            var animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom)
            animation.setAnimationListener(
                object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation) {}
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        // If the activity is gone when the animation ends, neither the back press
                        // nor action runs.
                        activity?.let {
                            it.onBackPressed()
                            action?.invoke()
                        }
                    }
                })
            // Without a view, the parent's back handling runs immediately and action is never
            // invoked.
            view?.run {
                startAnimation(animation)
            } ?: super.onChildBackPress()
        } catch (e: NullPointerException) {
            Log.e(BottomNavigationMenuFragment.TAG, e.message)
        }
    }
}
