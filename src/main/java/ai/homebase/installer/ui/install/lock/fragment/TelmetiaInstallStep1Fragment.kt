/*
 * Shows the first lock-install step: a button that opens another app, or its store listing when
 * that app is missing, and username and password fields filled from a credentials request.
 * onCreateView only inflates the layout into self. onStart then finds every view through self, so
 * onCreateView must run first. Because onStart runs on every start, it registers the button
 * listener again and sends a new request each time. The request reports back through a status
 * callback, which drives the empty-state loader and the two input fields.
 */
package ai.homebase.installer.ui.install.lock.fragment

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.Network.util.ApiResult
import ai.homebase.common.cv.HBButton
import ai.homebase.common.cv.HBEmptyState
import ai.homebase.common.cv.HBInputLine
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.installer.R
import ai.homebase.installer.network.response.CredentialResponse
import ai.homebase.installer.usecase.UCGetServiceCredentials
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class TelmetiaInstallStep1Fragment : BackPressFragment() {

    companion object {
        val TAG: String = TelmetiaInstallStep1Fragment::class.java.simpleName

        fun newInstance() = TelmetiaInstallStep1Fragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflating with a null parent means layout parameters from container are not applied to
        // the root view.
        self = inflater.inflate(R.layout.fragment_install_lock_1, null)
        return self
    }

    override fun onStart() {
        super.onStart()

        // Open the Engage app if installed, otherwise its store page
        self.findViewById<HBButton>(R.id.buttonOpenEngage).setOnClickListener {
            // A null context and a package that is not installed both give null here, and both
            // lead to the store branch.
            val launchIntent = this.context?.packageManager?.getLaunchIntentForPackage("com.telmetia.stingray")
            if (launchIntent != null) {
                // The new-task flag starts the launched activity as the root of a new task instead
                // of in this app's task.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(launchIntent)
            } else {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.data = Uri.parse("market://details?id=" + "com.telmetia.stingray")
                startActivity(intent)
            }
        }

        // With no user, nothing is requested and the fields stay empty.
        ApplicationProxy.application.user?.let {
            UCGetServiceCredentials.getEngageCredentials(it, status = {
                when(it) {
                    is ApiResult.InProgress -> {
                        self.findViewById<HBEmptyState>(R.id.emptyState).showLoader()
                    }
                    is ApiResult.Success<*> -> {
                        // Success carries an untyped value, so only a CredentialResponse fills the
                        // fields; any other payload leaves the loader showing and the fields
                        // empty.
                        when(val data = it.value) {
                            is CredentialResponse -> {
                                self.findViewById<HBEmptyState>(R.id.emptyState).hide()
                                self.findViewById<HBInputLine>(R.id.inputUsername).setInputText(data.username)
                                self.findViewById<HBInputLine>(R.id.inputPassword).setInputText(data.password)
                            }
                            else -> {}
                        }
                    }
                    is ApiResult.Failure -> {
                        // On failure the two fields keep whatever they held, so on a first start
                        // they stay blank.
                        self.findViewById<HBEmptyState>(R.id.emptyState).hideLoader(true)
                    }
                    else -> {

                    }
                }
            })
        }
    }
}
