/*
 * Holds one application instance, set by init and returned by either a property or a synchronized
 * getter.
 */
package ai.homebase.common

import ai.homebase.common.ui.ApplicationBase

class ApplicationProxy {

    companion object {
        private lateinit var mApplication: ApplicationBase
        val TAG: String = ApplicationProxy::class.java.simpleName

        fun init(app: ApplicationBase) {
            mApplication = app
        }

        // Both forms are in use: the property `application` and getApplication().
        val application: ApplicationBase
            @JvmName("application") get() = getApplication()

        /**
         * Calling this before init throws, because mApplication is lateinit.
         */
        @Synchronized
        fun getApplication(): ApplicationBase {
            return mApplication
        }
    }
}
