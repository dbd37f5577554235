/*
 * Decides where the app goes at launch. It reads the installed version name, asks the backend for
 * the minimum admin-app version, and then either starts the login or main screen or shows an
 * update screen that opens the store listing. No layout is set unless an update is required. A
 * failure in the package lookup or in the version request also falls through to starting the next
 * screen.
 */
package ai.homebase.admin.ui

import ai.homebase.admin.HomebaseAdmin
import ai.homebase.admin.R
import ai.homebase.admin.ui.login.LoginActivity
import ai.homebase.admin.ui.main.MainActivity
import ai.homebase.common.Network.util.APIError
import ai.homebase.common.Network.util.CallbackWrapper
import ai.homebase.common.cv.HBButton
import ai.homebase.common.services.VersionService
import ai.homebase.homebase.network.API.LoginService
import ai.homebase.homebase.network.Response.GetVersionResponse
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class SplashActivity : AppCompatActivity() {
    companion object {
        val TAG = SplashActivity::class.java.simpleName
    }
    /**
     * Holds the version request so onDestroy can cancel it, and a response that arrives after the
     * activity is gone is then dropped.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        checkAPIVersion()
    }

    override fun onDestroy() {
        compositeDisposable.dispose()
        super.onDestroy()
    }
    private fun checkAPIVersion(){
        // Stays null if the package lookup throws, which sends control to the else branch and
        // skips the version check.
        var packageInfo: PackageInfo? = null
        try {
            val packageManager = applicationContext.packageManager
            packageInfo = packageManager.getPackageInfo(application.packageName, 0)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "Failed to retrieve application version")
        }
        if(packageInfo!=null){
            val lVersionName = packageInfo.versionName
            compositeDisposable.add(LoginService.getInstance()
                .getVersion()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<GetVersionResponse>() {
                    override fun onSuccess(body: GetVersionResponse) {
                        super.onSuccess(body)
                        val version = lVersionName
                        // Compares the values VersionService.getVersion derives from both version
                        // strings. An equal or newer installed version moves on, and only an older
                        // one shows the update screen.
                        if (VersionService.getVersion(version) >= VersionService.getVersion(body.version.androidAdminAppVersion)) {
                           startNextActivity()
                        } else {
                            alertUserOfUpdate()
                        }
                    }

                    // A failed version request does not block the user, and the app continues as
                    // if it were up to date.
                    override fun onFailure(error: APIError) {
                        super.onFailure(error)
                        startNextActivity()
                    }
                }))
        }else{
            startNextActivity()
        }
    }
    fun startNextActivity(){
        // The screen is chosen by whether the application object holds an admin, and a null admin
        // sends the user to login.
        if (HomebaseAdmin.app.admin == null) {
            //go to login activity
            startActivity(LoginActivity.newInstance(this))
        } else {
            //go to the main activity
            startActivity(MainActivity.newInstance(this))
        }
    }
    fun alertUserOfUpdate(){
        // Only reached when the installed version is older than the required one, and no other
        // path in this activity sets a layout.
        setContentView(R.layout.activity_startup_update)
        val mBtnUpdate = findViewById<HBButton>(R.id.hbdlButton)
        mBtnUpdate.setClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val appPackageName = packageName // getPackageName() from Context or Activity object

                // Tries the store app's market link first. If no activity can handle it,
                // ActivityNotFoundException is caught and the web listing is opened instead.
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$appPackageName")
                        )
                    )
                } catch (anfe: android.content.ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                        )
                    )
                }
            }
        })
    }
}
