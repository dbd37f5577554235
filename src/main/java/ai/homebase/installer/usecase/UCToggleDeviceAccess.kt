/*
 * Attaches a device to a hub or detaches it using the current application user's id, and reports
 * InProgress, then Success with the updated device or Failure, to a callback. The user is read
 * from ApplicationProxy; when there is none, the call does nothing and the callback is never
 * invoked. The chosen API call is subscribed with delivery on the Android main thread and held in
 * a shared CompositeDisposable until its result arrives.
 */
package ai.homebase.installer.usecase

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.Network.util.ApiResult
import ai.homebase.common.Network.util.CallbackWrapper
import ai.homebase.common.Tools.Logger
import ai.homebase.common.model.Device
import ai.homebase.installer.network.InstallerAPI
import ai.homebase.installer.network.response.PutDeviceHubResponse

import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/*
 * This class handles the interaction between
 * the ui and the api for adding and removing the devices to
 * and from a hub.
 *
 */
object UCToggleDeviceAccess {
    private val compositeDisposable = CompositeDisposable()
    private val installerAPI = InstallerAPI.instance

    fun toggleDeviceAccess(device: Device,
                           hubId: Int,
                           isAttach: Boolean,
                           status: (ApiResult) -> Unit) {
        ApplicationProxy
                .getApplication()
                .user
                ?.let { user ->

            val observable = if (isAttach) {
                // isAttach true selects the attach call and false selects the detach call. Both
                // take the same device id, hub id and user id.
                installerAPI.putAttachDeviceToHub(device.id, hubId, user.userId)
            } else {
                installerAPI.putDetachDeviceToHub(device.id, hubId, user.userId)
            }

            // InProgress is sent only after a user is found and the call is chosen, and before
            // subscribing.
            status.invoke(ApiResult.InProgress)

            compositeDisposable.add(
                    observable.observeOn(AndroidSchedulers.mainThread()).subscribeWith(object : CallbackWrapper<PutDeviceHubResponse>() {

                        override fun onSuccess(body: PutDeviceHubResponse) {
                            super.onSuccess(body)
                            // Removing the subscription without disposing it stops finished
                            // requests from accumulating in the shared container.
                            compositeDisposable.delete(this)

                            // The whole response is serialized with Gson and logged before the
                            // callback runs.
                            val json = Gson().toJson(body,
                                    PutDeviceHubResponse::class.java)
                            Logger.error(json)

                            // Only the device inside the response goes to the caller, not the full
                            // response.
                            status.invoke(ApiResult.Success(body.device))
                        }

                        override fun onFailure() {
                            super.onFailure()
                            compositeDisposable.delete(this)

                            status.invoke(ApiResult.Failure)
                        }

                    })
            )

        }
    }
}
