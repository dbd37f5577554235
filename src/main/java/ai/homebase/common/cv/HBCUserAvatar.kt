package ai.homebase.common.cv

import ai.homebase.common.R
import ai.homebase.common.transform.HBGlideCircleTransform

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 *  User avatar
 *  A view contains a profile who has a default picture, initial or a image url
 *
 *  Usage:
 *  <ai.homebase.common.cv.HBCUserAvatar
 *     android:layout_width="@dimen/avatar_management_height_width"
 *     android:layout_height="@dimen/avatar_management_height_width" />
 */


class HBCUserAvatar @JvmOverloads constructor(context: Context, attrs: AttributeSet?  = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Meant to avoid showing the default avatar if such is set by the backend.
     * Current  general default avatar.
     */
    private val AVOID_DEFAULT_AVATAR = "https://cdn-images.example/files/default_avatar.png"
    /**
     * Current  admin default avatar.
     */
    private val AVOID_DEFAULT_AVATAR_ADMIN = "https://cdn-images.example/files/default_admin_avatar.png"

    //If is shown for fullName==null and imageUrl==null
    private var defaultInitial: String = "HB"

    /**
     * The inflated layout is added as a child, so the id lookups below find views inside this
     * avatar.
     */
    init {
        addView(LayoutInflater.from(context).inflate(R.layout.cv_hbc_user_avatar, this, false))
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.HBCUserAvatar)
        // The edit icon keeps its layout visibility unless hbcEditVisible is true.
        if (typedArray.getBoolean(R.styleable.HBCUserAvatar_hbcEditVisible, false)) {
            val editIcon: ImageView = findViewById(R.id.ivEditIcon)
            editIcon.visibility = View.VISIBLE
        }
        // With no arguments this shows the initials of defaultInitial, so a fresh view starts with
        // the default initials.
        setup()
        // Read after setup() because setup() sets its own text size; this size, in pixels from
        // getDimension, replaces it.
        val dimenTextSize = typedArray.getDimension(R.styleable.HBCUserAvatar_hbcTextSize, resources.getDimension(R.dimen.text_size_28sp))
        val tvInitials: TextView = findViewById(R.id.tvSingleInitial)
        tvInitials.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimenTextSize)
        typedArray.recycle()
    }

    /**
     * Set up initials and image.
     *
     * @param initials
     * @param avatarUrl
     */
    fun setup(initials: String? = null, avatarUrl: String? = null, dimenTextSize:Int
    = R.dimen.text_size_28sp){

        // Both views are hidden first so only the branch chosen below makes one visible again,
        // even on repeated calls.
        findViewById<ImageView>(R.id.ivAvatarSingle).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tvSingleInitial).visibility = View.INVISIBLE

        findViewById<TextView>(R.id.tvSingleInitial).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(dimenTextSize))

        //TODO: map that value from ProfileUserModel directly
        var newAvatarUrl: String? = if (avatarUrl == AVOID_DEFAULT_AVATAR || avatarUrl == AVOID_DEFAULT_AVATAR_ADMIN) {
            // The backend's default avatar URLs count as no image, so the initials are shown
            // instead.
            null
        } else {
            avatarUrl
        }
        when {

            // No image and no initials: fall back to defaultInitial.
            newAvatarUrl == null && initials == null -> {
                showSingleInitial(getInitials(defaultInitial))
            }
            newAvatarUrl == null && initials != null -> {
                showSingleInitial(getInitials(initials))
            }
            // Any other URL takes priority over initials, which stay hidden.
            newAvatarUrl != null -> {
                showSingleImage(newAvatarUrl)
            }
        }
    }

    /**
     * Set the bitmap as the user avatar.
     * [initials] argument is not set.
     *
     * @param bitmap bitmap provided as user avatar
     */
    fun setup(bitmap: Bitmap) {
        // Initials are hidden so only the bitmap shows.
        findViewById<TextView>(R.id.tvSingleInitial).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.ivAvatarSingle).visibility = View.VISIBLE

        Glide.with(this.context)
                .load(bitmap)
                .apply(RequestOptions.circleCropTransform())
                .transform(HBGlideCircleTransform())
                .into(findViewById(R.id.ivAvatarSingle))
    }

    /**
     * Show single initials.
     */
    private fun showSingleInitial(init1: String) {
        findViewById<TextView>(R.id.tvSingleInitial).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvSingleInitial).text = init1
    }

    /**
     * Show single image.
     */
    private fun showSingleImage(url1: String) {
        findViewById<ImageView>(R.id.ivAvatarSingle).visibility = View.VISIBLE
        setSingleImage(url1)
    }

    /**
     * Load the avatar url as a circular picture.
     *
     * Preconditions: avatarUrl != null and avatarUrl != DEFAULT in ProfileUserModel
     */
    private fun setSingleImage(url: String){
        Glide.with(this.context)
                .load(url)
                .apply(RequestOptions.circleCropTransform())
                .transform(HBGlideCircleTransform())
                .into(findViewById(R.id.ivAvatarSingle))
    }

    /**
     * Shorten a name of several words to the first letters of its first and last word.
     *
     * @param initials String
     */
    private fun getInitials(initials: String): String {
        // Up to two characters is taken as already being initials, e.g. "AB" stays "AB".
        if (initials.length <= 2) return initials
        val splitInitials = initials.split(" ").filter { it.isNotEmpty() }
        // A single word longer than two characters is returned whole, e.g. "Anna" stays "Anna".
        if (splitInitials.size <= 1) return initials
        // First letters of the first and last word, e.g. "Ann Marie Lee" gives "AL".
        return "" + splitInitials.first()[0] + splitInitials.last()[0]
    }
}
