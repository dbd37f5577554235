// Stand-in for com.google.firebase.iid (firebase-iid), the Firebase instance-id library that Pusher Beams
// (push-notifications-android 1.6.2) asks for the device's push token when it starts. That library is not
// served here and firebase-messaging 22 no longer carries it. Like the real one, getInstance() needs the default
// FirebaseApp (FirebaseApp.getInstance() throws IllegalStateException when none is set up); no token is ever
// issued, the task fails.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp

interface InstanceIdResult {
    fun getId(): String
    fun getToken(): String
}

class FirebaseInstanceId private constructor() {
    fun getInstanceId(): Task<InstanceIdResult> =
        Tasks.forException(IllegalStateException("No push token: the Firebase instance-id stand-in issues none"))

    companion object {
        @JvmStatic
        fun getInstance(): FirebaseInstanceId = FirebaseApp.getInstance().let { FirebaseInstanceId() }
    }
}
