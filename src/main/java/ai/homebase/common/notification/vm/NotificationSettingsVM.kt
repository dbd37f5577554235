/*
 * Sends the user's notification settings to the server and reports progress through viewState,
 * which starts at Default. A save moves to Saving, then to SaveSuccess with the server's settings
 * or to Error if the request fails. A missing user goes straight to SaveFailure. Subscriptions are
 * kept in compositeDisposable and dropped in onCleared.
 */
package ai.homebase.common.notification.vm

import ai.homebase.common.Network.response.PutNotificationSettingsResponse
import ai.homebase.common.Network.util.CallbackWrapper
import ai.homebase.common.model.NotificationSettings
import ai.homebase.common.model.User
import ai.homebase.homebase.network.API.NotificationAPI

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class NotificationSettingsVM : ViewModel() {

    private val compositeDisposable = CompositeDisposable()
    var viewState: MutableLiveData<State> = MutableLiveData()

    init {
        viewState.value = State.Default
    }

    /**
     * Calls the notification setting API
     *
     * @param user user object
     */
    fun saveNotificationSettings(user: User?) {
        if (user != null) {

            val settings = user.notificationSettings

            // The request carries the eight per-category values; the settings id is passed
            // separately in the call below.
            val request = NotificationAPI.UpdateNotificationSettingsRequest(settings.accessValue,
                    settings.announcementsValue, settings.chatValue,
                    settings.devicesValue, settings.eventValue,
                    settings.paymentsValue, settings.stayValue,
                    settings.maintenanceValue)

            // Set before the call so the fragment shows its progress bar while the request is in
            // flight.
            viewState.value = State.Saving

            compositeDisposable.add(
                    NotificationAPI.instance
                            .updateNotificationSettings(settings.id, request)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(object : CallbackWrapper<PutNotificationSettingsResponse>() {
                                override fun onSuccess(body: PutNotificationSettingsResponse) {
                                    super.onSuccess(body)
                                    viewState.value = State.SaveSuccess(body.settings)
                                }

                                override fun onFailure() {
                                    super.onFailure()
                                    viewState.value = State.Error
                                }
                            })
            )
            // Without this return a started save would also fall through to SaveFailure.
            return
        }
        viewState.value = State.SaveFailure
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes pending requests so no callback fires after the view model is gone.
        compositeDisposable.clear()
    }

    /**
     * SaveFailure means no user was given and Error means the request failed; only SaveSuccess
     * carries data.
     */
    sealed class State {
        object Default : State()
        object Saving : State()
        object SaveFailure : State()
        class SaveSuccess(val settings: NotificationSettings) : State()
        object Error : State()
    }
}
