/*
 * Gives activities shared ways to show messages: Snackbars placed in the R.id.clSnackbar
 * coordinator, and a top banner TextView that slides in, waits on an Rx timer and slides back out.
 * One stored Disposable makes a new banner request be ignored while an earlier one is still
 * pending. On each start the activity attaches, at most once per instance, a global layout
 * listener that guesses keyboard visibility from the visible window frame. Each change goes to
 * onVisibilityChanged, which hands a built Configuration to the primary navigation fragment.
 */
package ai.homebase.admin.ui.main.base

import ai.homebase.admin.R
import ai.homebase.common.Tools.Logger
import ai.homebase.common.ui.base.BasePermissionActivity
import ai.homebase.common.ui.mappers.SnackBarMap
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.snackbar.Snackbar
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

abstract class BaseNotificationActivity: BasePermissionActivity(), SnackBarMap.message,
    SnackBarMap.error, SnackBarMap.topBanner, OnKeyboardVisibilityListener {

    /**
     * Kept so the keyboard listener is built and registered only once, though onStart runs again
     * each time the activity returns to the foreground.
     */
    private var layoutListener: OnGlobalLayoutListener? = null
    /**
     * Pending banner timer; while it is set and not disposed, displayTopBanner returns without
     * showing anything.
     */
    private var mDisposableTopBanner: Disposable? = null

    override fun onStart() {
        super.onStart()
        this.setKeyboardVisibilityListener(this)
    }

    override fun createSnackMessage(text: String, length: Int) {
        Snackbar.make(findViewById<CoordinatorLayout>(R.id.clSnackbar), text, length).apply {
            view.findViewById<TextView>(R.id.snackbar_text).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                textAlignment = View.TEXT_ALIGNMENT_CENTER
            }
            show()
        }
    }

    override fun createSnackError(text: String, length: Int) {
        Snackbar.make(findViewById<CoordinatorLayout>(R.id.clSnackbar), text, length).apply {
            view.findViewById<TextView>(R.id.snackbar_text).apply {
                // TextView has no view property, so view here resolves to the outer Snackbar's
                // view, and the whole bar is colored, not just the text.
                view.setBackgroundColor(resources.getColor(R.color.homebase_red))
                gravity = Gravity.CENTER_HORIZONTAL
                textAlignment = View.TEXT_ALIGNMENT_CENTER
            }
            show()
        }
    }

    override fun displayTopBanner(message: String, isError: Boolean) {
        // if there is already a top banner displaying, then don't bother showing a new one
        mDisposableTopBanner?.apply {
            if (!isDisposed) {
                return
            }
        }

        val animationDuration: Int

        if (!isError) {
            findViewById<TextView>(R.id.textViewTopBanner).setBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
            // Milliseconds the banner stays before the slide-out starts; error banners stay twice
            // as long.
            animationDuration = 2000
        } else {
            findViewById<TextView>(R.id.textViewTopBanner).setBackgroundColor(resources.getColor(R.color.homebase_red))
            animationDuration = 4000
        }

        this.findViewById<TextView>(R.id.textViewTopBanner).apply {
            visibility = View.VISIBLE
            text = message
            // Starts at -400 plus the view height, e.g. a height of 100 gives -300, and slides
            // down to its laid-out place.
            startAnimation(setupSlideAnimation(-400 - this.height * -1, 0))
        }

        // Inside the apply blocks below, this means the TextView, so the activity is captured here
        // for the later lookups.
        val activity = this

        mDisposableTopBanner = Observable.timer(animationDuration.toLong(), TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .doOnDispose { mDisposableTopBanner = null }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                activity.findViewById<TextView>(R.id.textViewTopBanner).apply {
                    // Slides up past the top, e.g. a height of 100 moves it from 0 to -500.
                    startAnimation(setupSlideAnimation(0, -400 - this.height))
                    animation.setAnimationListener(object: Animation.AnimationListener {
                        override fun onAnimationRepeat(animation: Animation) {

                        }

                        override fun onAnimationEnd(animation: Animation) {
                            activity.findViewById<TextView>(R.id.textViewTopBanner).visibility = View.GONE
                        }

                        override fun onAnimationStart(animation: Animation) {
                            // NOOP
                        }

                    })
                    // Covers the case where the slide-out already finished before the listener was
                    // set, so the banner is still hidden.
                    if (animation.hasEnded()) {
                        activity.findViewById<TextView>(R.id.textViewTopBanner).visibility = View.GONE
                    }
                }
            }, { Logger.error(it) }, { mDisposableTopBanner!!.dispose() })
    }


    internal fun setupSlideAnimation(fromy: Int, toy: Int): TranslateAnimation {
        val animate = TranslateAnimation(
            0f,
            0f,
            fromy.toFloat(),// fromYDelta
            toy.toFloat() // toYDelta
        )
        animate.duration = 500
        animate.repeatCount = 0
        animate.repeatMode = Animation.RESTART
        // Keeps the view at the end offset once the animation stops, so the banner stays in place
        // after sliding in and off-screen after sliding out until it is hidden.
        animate.fillAfter = true
        return animate
    }

    private fun setKeyboardVisibilityListener(onKeyboardVisibilityListener: OnKeyboardVisibilityListener) {
        val parentView = (findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0)
        if (layoutListener == null) {
            layoutListener = object: OnGlobalLayoutListener {

                private var alreadyOpen = false
                private val defaultKeyboardHeightDp = 100
                // 148 dp on Lollipop and later, otherwise 100 dp; a height gap at least this large
                // counts as an open keyboard.
                private val estimatedKeyboardDp = defaultKeyboardHeightDp + if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 48 else 0
                private val rect = Rect()

                override fun onGlobalLayout() {
                    val estimatedKeyboardHeight = TypedValue
                        .applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            estimatedKeyboardDp.toFloat(),
                            parentView.resources.displayMetrics
                        )
                        .toInt()
                    parentView.getWindowVisibleDisplayFrame(rect)

                    // Example at density 2: the threshold is 296 px, and a root of 1920 px with a
                    // visible frame of 1100 px gives a gap of 820, so it counts as shown.
                    val isShown = parentView.rootView.height - (rect.bottom - rect.top) >= estimatedKeyboardHeight

                    // Only changes are reported, so repeated layout passes with the keyboard in
                    // the same state cause no callbacks.
                    if (isShown == alreadyOpen) {
                        return
                    }

                    alreadyOpen = isShown
                    onKeyboardVisibilityListener.onVisibilityChanged(isShown)
                }

            }
            parentView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        // Every field except keyboardHidden stays at its default, so the fragment sees only the
        // keyboard state as meaningful.
        var configuration = Configuration().apply {
            setToDefaults()
            if (visible) {
                keyboardHidden = Configuration.KEYBOARDHIDDEN_NO
            } else {
                keyboardHidden = Configuration.KEYBOARDHIDDEN_YES
            }
        }
        // When no primary navigation fragment is set, the change is dropped.
        supportFragmentManager.primaryNavigationFragment?.onConfigurationChanged(configuration)
    }


}
