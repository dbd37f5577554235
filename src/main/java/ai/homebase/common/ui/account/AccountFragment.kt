/*
 * Shows the application's current user (name, phone, email, avatar) and sends taps to email
 * editing, password change or avatar replacement. Each onStart attaches the click listeners, fills
 * the rows from ApplicationProxy.application.user, then asks UserService for the pending email
 * verification status. A success stores the pending address in the application and shows it with
 * the row's description; a failure hides the description. The avatar flow registers a listener on
 * the hosting BasePermissionActivity, and that listener decodes the camera or gallery image and
 * shows it on the UI scope.
 */
package ai.homebase.common.ui.account

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.Network.response.GetUserPendingEmailStatus
import ai.homebase.common.Network.util.CallbackWrapper
import ai.homebase.common.R
import ai.homebase.common.Tools.ImageRequestController
import ai.homebase.common.cv.HBCUserAvatar
import ai.homebase.common.cv.HBDeviceLine
import ai.homebase.common.uiScope
import ai.homebase.common.model.getFormattedPhoneNumber
import ai.homebase.common.model.getFullName
import ai.homebase.common.model.getInitials
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.common.ui.base.BasePermissionActivity
import ai.homebase.common.ui.mappers.FragmentNavMap
import ai.homebase.common.ui.mappers.ToolbarMap
import ai.homebase.common.ui.user.PasswordUpdateFragment
import ai.homebase.common.ui.user.UserEditFragment
import ai.homebase.homebase.network.API.UserService

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.coroutines.launch

class AccountFragment : BackPressFragment() {

    /**
     * Assigned only in updateImage, just before the listener that reads it is registered, so the
     * callbacks never see it uninitialised.
     */
    private lateinit var imageChangeController: ImageRequestController

    companion object {
        val TAG = AccountFragment::class.java.simpleName

        fun newInstance() = AccountFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent, so the layout params of the XML root are not applied; the
        // view is kept in self, which most methods use for lookups.
        return inflater.inflate(R.layout.fragment_account, null).also {
            self = it
        }
    }

    override fun onPopRefresh() {
        super.onPopRefresh()
        // Runs when a child fragment is popped, so the toolbar is restored and the rows are
        // refilled with any values the child changed.
        updateParentSettings()
    }

    override fun onStart() {
        super.onStart()
        // Order matters: rows are first filled from cached values, then the network check may
        // overwrite the email row once it answers.
        setupListeners()
        setupUserInfo()
        checkPendingEmailStatus()
    }

    /**
     * Each toolbar call is skipped if the activity is not a ToolbarMap, but setupUserInfo still
     * runs.
     */
    override fun updateParentSettings() {
        (activity as? ToolbarMap)?.setViewTitle("Account")
        (activity as? ToolbarMap)?.setNavigationIcon(R.drawable.homebase_navigation_back_black)
        (activity as? ToolbarMap)?.setOptionsMenu(0)
        setupUserInfo()
    }

    private fun setupUserInfo() {
        // With no user, every row keeps its previous contents.
        ApplicationProxy.application.user?.let { user ->
            self.findViewById<HBDeviceLine>(R.id.hbdlName).setSecondaryText(user.getFullName())
            self.findViewById<HBDeviceLine>(R.id.hbdlPhone).setSecondaryText(
                user.getFormattedPhoneNumber())
            self.findViewById<HBDeviceLine>(R.id.hbdlEmail).setSecondaryText(
                user.email)

            // A pending (unverified) email takes precedence over the current one
            ApplicationProxy.application.pendingEmail?.let { email ->
                self.findViewById<HBDeviceLine>(R.id.hbdlEmail).run {
                    setSecondaryText(email)
                    showDescription()
                }
            } ?: self.findViewById<HBDeviceLine>(R.id.hbdlEmail).run {
                setSecondaryText(user.email)
                hideDescription()
            }

            // Reads the fragment's own view rather than self; this is non-null from onStart
            // onward.
            view!!.findViewById<HBCUserAvatar>(R.id.avatar).apply {
                setup(user.getInitials(), user.typedUser.imageLink)
            }
        }
    }

    private fun setupListeners() {
        self.findViewById<HBCUserAvatar>(R.id.avatar).setOnClickListener {
            updateImage()
        }
        self.findViewById<HBDeviceLine>(R.id.hbdlEmail).setOnClickListener {
            (activity as? FragmentNavMap)?.addFragment(
                UserEditFragment.newInstance(
                    UserEditFragment.InfoType.Email
                ),
                this,
                UserEditFragment.TAG
            )
        }

        self.findViewById<HBDeviceLine>(R.id.hbdlPassword).setOnClickListener {
            (activity as? FragmentNavMap)?.addFragment(
                PasswordUpdateFragment.newInstance(),
                this,
                PasswordUpdateFragment.TAG
            )
        }
    }

    /**
     * Does nothing unless the host is a BasePermissionActivity and a user exists. Each tap builds
     * a new controller and replaces the activity's listener.
     */
    private fun updateImage() {
        (activity as? BasePermissionActivity)?.let { basePermissionActivity ->
            (ApplicationProxy.application.user)?.let {
                imageChangeController = ImageRequestController(it.typedUser, true)
                basePermissionActivity.setProfileImageListener(object :
                    BasePermissionActivity.ProfileImageControllerListener {
                    override fun onCameraRequest(context: Context) {
                        imageChangeController.onCameraTakeRequestResult(context)

                        // Decodes the file the controller wrote after handling the camera result;
                        // BitmapFactory returns null when the file cannot be decoded.
                        val file = BitmapFactory.decodeFile(imageChangeController.imageFile.absolutePath)

                        // The avatar view is updated inside uiScope, not directly in the
                        // activity's callback.
                        uiScope.launch {
                            val userAvatar =
                                self.findViewById<HBCUserAvatar>(R.id.avatar)
                            userAvatar.setup(file)
                        }
                    }

                    override fun onImagePickRequest(context: Context, uri: Uri) {
                        imageChangeController.onPickImageRequestResult(context, uri)

                        // Same decode step as the camera path, applied to the file produced from
                        // the picked uri.
                        val file = BitmapFactory.decodeFile(imageChangeController.imageFile.absolutePath)

                        uiScope.launch {
                            val userAvatar =
                                self.findViewById<HBCUserAvatar>(R.id.avatar)
                            userAvatar.setup(file)
                        }
                    }

                    override fun showSelectionDialog(context: Context) {
                        imageChangeController.selectCameraOrImagesDialog(context)
                    }

                })

                // Without camera permission, this method opens no dialog itself.
                if (basePermissionActivity.hasCameraPermission()) {
                    context?.let { context ->
                        imageChangeController.selectCameraOrImagesDialog(context)
                    }
                }
            }
        }
    }

    private fun checkPendingEmailStatus() {
        // Skipped when there is no user or the user has no id.
        ApplicationProxy.application.user?.id?.let { userId ->
            UserService.getInstance().getUserEmailVerificationStatus(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<GetUserPendingEmailStatus>() {

                    override fun onSuccess(t: GetUserPendingEmailStatus) {
                        super.onSuccess(t)
                        // Cached so that a later setupUserInfo, for example after a pop, shows the
                        // pending address without another request.
                        ApplicationProxy.application.pendingEmail = t.newEmail

                        self.findViewById<HBDeviceLine>(R.id.hbdlEmail).run {
                            setSecondaryText(t.newEmail)
                            showDescription()
                        }
                    }

                    // Only hides the description; the stored pendingEmail and the row's text are
                    // left unchanged.
                    override fun onFailure() {
                        super.onFailure()
                        self.findViewById<HBDeviceLine>(R.id.hbdlEmail).hideDescription()
                    }

                })
        }
    }
}
