/*
 * Base view model for lock screens that exposes lock state to observers through two LiveData
 * streams. startMessageRotation starts a background loop that posts rotating Message states to
 * schlageState on the UI scope. The loop runs until subclasses set isEngageComplete to true. The
 * intro message is shown only while the application-wide isFirstEngageComplete flag is false.
 */
package ai.homebase.iot.lock.vm

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.ioScope
import ai.homebase.common.model.Lock
import ai.homebase.common.uiScope
import ai.homebase.iot.R

import telmetia.schlage.ble.enums.TaskStatus

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

open class BaseLockVM(protected val app: Application, protected open var lock: Lock? = null) : AndroidViewModel(app) {
    /**
     * Read by the rotation loop before each post, so setting it to true stops further messages and
     * ends the loop.
     */
    protected var isEngageComplete = false
    /**
     * Copied from the application-level flag at construction, and set together with it at the
     * first intro message.
     */
    private var isFirstEngageComplete = ApplicationProxy.application.isFirstEngageComplete

    val brivoState = MutableLiveData<BrivoState>()

    sealed class BrivoState {
        object Success : BrivoState()
        object Failure : BrivoState()
    }

    /**
     * Resets isEngageComplete so that a completion from an earlier engage does not stop this
     * rotation.
     */
    protected fun startMessageRotation() {
        isEngageComplete = false
        val messageTitles = app.resources.getStringArray(R.array.engage_message_titles)
        val messageSubText = app.resources.getStringArray(R.array.engage_message_sub_titles)

        // Shows the intro message once, then random messages every 5.5 s until engaging completes
        ioScope.launch {
            if (isEngageComplete) return@launch

            // The first message appears only after 5.5 s, so an engage that finishes sooner shows
            // no message.
            delay(5500)
            while (true) {
                if (!isFirstEngageComplete) {
                    ApplicationProxy.application.isFirstEngageComplete = true
                    isFirstEngageComplete = true
                    val message = app.getString(R.string.engage_intro_title)
                    val lockName = lock?.name ?: ""
                    // Checked again before posting, and the post goes through uiScope because
                    // LiveData.value must be set on the main thread.
                    if (!isEngageComplete) {
                        uiScope.launch {
                            schlageState.value = SchlageState.Message(message, lockName)
                        }
                    }
                } else {
                    if (!isEngageComplete) {
                        uiScope.launch {
                            // The title and subtitle are picked independently, so they need not
                            // match, and random() throws if either array is empty.
                            schlageState.value = SchlageState.Message(
                                messageTitles.random(),
                                messageSubText.random()
                            )
                        }
                    }
                }
                if (isEngageComplete) break
                delay(5500)
            }
        }
    }

    sealed class SchlageState {
        object ErrorInvalidSerialNumber : SchlageState()
        object ErrorTelmetiaUserMissing : SchlageState()
        object ErrorBleNotAvailable : SchlageState()
        object ErrorBleNotEnabled : SchlageState()
        object ErrorLocationNotEnabled : SchlageState()

        /**
         * sessionId is nullable, so observers must handle an error that has no session.
         */
        class Error(val title: String, val message: String, val sessionId: String?) : SchlageState()
        class Message(val title: String, val message: String) : SchlageState()
        class TaskUpdate(val task: TaskStatus) : SchlageState()
    }

    val schlageState = MutableLiveData<SchlageState>()
}
