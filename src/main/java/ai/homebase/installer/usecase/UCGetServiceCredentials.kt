/*
 * Fetches the service credentials for a user's id from InstallerAPI and passes InProgress, then
 * Success with the CredentialResponse or Failure, to the caller's callback on the Android main
 * thread. The subscription stays in the object's CompositeDisposable only until one of the two
 * wrapper callbacks runs.
 */
package ai.homebase.installer.usecase

import ai.homebase.common.Network.util.ApiResult
import ai.homebase.common.Network.util.CallbackWrapper
import ai.homebase.common.model.User
import ai.homebase.installer.network.InstallerAPI
import ai.homebase.installer.network.response.CredentialResponse

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

object UCGetServiceCredentials {
    private val compositeDisposable = CompositeDisposable()
    private val installApi = InstallerAPI.instance

    fun getEngageCredentials(user: User, status: (ApiResult) -> Unit) {
        status.invoke(ApiResult.InProgress)

        compositeDisposable.add(
                installApi.getEngageCredential(user.userId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : CallbackWrapper<CredentialResponse>() {

                            override fun onSuccess(body: CredentialResponse) {
                                super.onSuccess(body)
                                // Removing the subscription without disposing it keeps the shared
                                // container from growing with each finished call.
                                compositeDisposable.delete(this)

                                status.invoke(ApiResult.Success(body))
                            }

                            override fun onFailure() {
                                super.onFailure()
                                compositeDisposable.delete(this)

                                // This override receives no error detail, so the caller only
                                // learns that the call failed.
                                status.invoke(ApiResult.Failure)
                            }
                        })
        )
    }
}
