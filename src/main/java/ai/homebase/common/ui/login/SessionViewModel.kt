/*
 * Lists the user's sessions and signs them out through UserService. getSessions publishes Loading,
 * then Success with the session list or Failed, through viewState. signOutAllSessions answers
 * through a Boolean callback on the main thread. signOutSession runs as a coroutine on ioScope and
 * reports no result.
 */
package ai.homebase.common.ui.login

import ai.homebase.common.ioScope
import ai.homebase.common.Network.response.EmptyResponse
import ai.homebase.common.Network.response.UserSessionResponse
import ai.homebase.common.Network.util.CallbackWrapper
import ai.homebase.common.model.UserSession
import ai.homebase.homebase.network.API.UserService

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SessionViewModel : ViewModel() {
    val viewState = MutableLiveData<State>()
    
    private val userService = UserService.getInstance()
    private val compositeDisposable = CompositeDisposable()

    fun getSessions() {
        // Set with setValue before the request starts, so this must be called on the main thread.
        viewState.value = State.Loading
        compositeDisposable.add(
            userService.getSessions()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<UserSessionResponse>() {
                    override fun onSuccess(body: UserSessionResponse) {
                        super.onSuccess(body)
                        viewState.value = State.Success(body.sessions)
                    }
                    override fun onFailure() {
                        super.onFailure()
                        viewState.value = State.Failed
                    }
                })
        )
    }

    /**
     * Only the outcome is reported. viewState is left as it was, so a caller showing the list must
     * call getSessions again.
     */
    fun signOutAllSessions(result: (success: Boolean) -> Unit) {
        compositeDisposable.add(
            userService.deleteAllSessions()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<EmptyResponse>() {
                    override fun onSuccess() {
                        super.onSuccess()
                        result(true)
                    }
                    override fun onFailure() {
                        super.onFailure()
                        result(false)
                    }
                })
        )
    }

    /**
     * Launched on ioScope rather than on a scope owned by this ViewModel, so onCleared does not
     * cancel it. The returned Job is the only way to wait for the delete or cancel it.
     */
    fun signOutSession(sessionId: String): Job = ioScope.launch {
        userService.suspendDeleteSession(sessionId)
    }

    override fun onCleared() {
        super.onCleared()
        // clear() cancels the pending Rx calls but, unlike dispose(), still accepts new ones.
        compositeDisposable.clear()
    }

    sealed class State {
        object Loading : State()
        object Failed : State()
        class Success (val sessions: List<UserSession>) : State()
    }
}
