/*
 * Validates an email change and sends it through UserService, reporting progress in updateState,
 * which UserEditFragment observes. saveEmail runs its checks in order: null user, mismatched
 * emails, empty password, then missing id. The first check that fails ends the call, and each of
 * these except the missing id sets an Error state. Requests are kept in compositeDisposable, which
 * onCleared clears so that no callback writes state after the ViewModel is gone.
 */
package ai.homebase.common.ui.user

import ai.homebase.common.Network.response.EmptyResponse
import ai.homebase.common.Network.util.APIError
import ai.homebase.common.Network.util.CallbackWrapper
import ai.homebase.common.R
import ai.homebase.common.extensions.base64Encode
import ai.homebase.common.model.User
import ai.homebase.homebase.network.API.UserService

import android.util.Base64

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class UserEditViewModel : ViewModel() {

    private val compositeDisposable = CompositeDisposable()
    private val userService = UserService.getInstance()

    /**
     * The value is set with setValue, which must run on the main thread, so the request result is
     * observed on AndroidSchedulers.mainThread().
     */
    val updateState: MutableLiveData<UpdateInfoState> = MutableLiveData()

    /**
     * Error carries a string resource id, while ErrorApi carries server text that is shown as is.
     */
    sealed class UpdateInfoState{
        object Updating: UpdateInfoState()
        class Error(val messageId: Int): UpdateInfoState()
        class ErrorApi(val message: String): UpdateInfoState()
        object Success: UpdateInfoState()
    }


    fun saveEmail(user: User?,
                  newEmail: String,
                  newEmailConfirm: String,
                  password: String){

        if (user == null){
            updateState.value = UpdateInfoState.Error(R.string.something_went_wrong_try_again)
            return
        }

        if(newEmail != newEmailConfirm){
            updateState.value = UpdateInfoState.Error(R.string.message_error_emails_must_match)
            return
        }

        if(password.isEmpty()){
            updateState.value = UpdateInfoState.Error(R.string.all_fields_required)
            return
        }

        // Without an id there is nothing to update
        if(user.id == null){
            return
        }

        // Updating is emitted only after every local check has passed.
        updateState.value = UpdateInfoState.Updating

        // The password is Base64-encoded with NO_WRAP, so the result has no line breaks. The email
        // is sent unchanged.
        val promise = UserService.UserEmailUpdateRequest(newEmail, password.base64Encode(Base64.NO_WRAP))
        compositeDisposable.add(
            userService.putUserEmailUpdate(user.id, promise)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object: CallbackWrapper<EmptyResponse>(){
                    override fun onSuccess() {
                        super.onSuccess()
                        updateState.value = UpdateInfoState.Success
                    }

                    // A null or empty server message falls back to the generic resource. Otherwise
                    // the server text is passed through as ErrorApi.
                    override fun onFailure(error: APIError) {
                        super.onFailure(error)
                        error.message.let {
                            updateState.value =
                                    if(it.isNullOrEmpty()) UpdateInfoState.Error(R.string.something_went_wrong_try_again)
                                    else UpdateInfoState.ErrorApi(it)
                        }
                    }
                })
        )
    }


    fun savePhone(){
        // TODO
    }

    override fun onCleared() {
        // clear disposes any request still running, so its callbacks never set updateState.
        compositeDisposable.clear()
        super.onCleared()
    }

}
