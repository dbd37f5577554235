/*
 * Shows a bottom menu of sign-in help choices and routes each tap. Two rows open links from the
 * app configuration through an ACTION_VIEW intent, one opens the Intercom messenger, and one
 * closes the menu. The three help actions also log an analytics event.
 */
package ai.homebase.common.ui.login

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.HBAnalytics
import ai.homebase.common.R
import ai.homebase.common.cv.HBDeviceLine
import ai.homebase.common.ui.base.BottomNavigationMenuFragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import io.intercom.android.sdk.Intercom

class LoginHelpMenu : BottomNavigationMenuFragment() {
    
    companion object {
        val TAG : String = LoginHelpMenu::class.java.simpleName
        
        fun newInstance() : LoginHelpMenu {
            return LoginHelpMenu()
        }
    }
    
    override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?) : View {
        // Inflated without a parent view. The result is kept in self, which onStart searches for
        // the rows.
        return inflater.inflate(R.layout.fragment_login_help, null).also { self = it }
    }
    
    override fun onStart() {
        super.onStart()
        
        // Listeners are attached on every start. setOnClickListener replaces any earlier listener,
        // so a tap never fires twice.
        self.findViewById<HBDeviceLine>(R.id.hbdlResetPassword).setOnClickListener {
            // When appConfiguration is null the tap does nothing, and no analytics event is
            // logged.
            ApplicationProxy.application.appConfiguration?.let {
                startUrlIntent(it.signInHelp.resetPassword)
                HBAnalytics.Login.onPasswordReset()
            }
        }
        
        self.findViewById<HBDeviceLine>(R.id.hbdlForgotEmail).setOnClickListener {
            ApplicationProxy.application.appConfiguration?.let {
                startUrlIntent(it.signInHelp.forgotEmailUrl)
                HBAnalytics.Login.onForgotEmail()
            }
        }
        
        // Unlike the two link rows, this one does not depend on appConfiguration.
        self.findViewById<HBDeviceLine>(R.id.hbdlSupport).setOnClickListener {
            Intercom.client().displayMessenger()
            HBAnalytics.Login.onSupportOpened()
        }
        
        self.findViewById<HBDeviceLine>(R.id.hbdlCancel).setOnClickListener { dismiss() }
    }
    
    private fun startUrlIntent(url : String) {
        val uri = Uri.parse(url)
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }
}
