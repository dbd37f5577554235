/*
 * Logs errors from the mobile-access request; passing it to subscribe keeps them out of RxJava's
 * global error handler.
 */
package ai.homebase.common.ui

import ai.homebase.common.Tools.Logger

import io.reactivex.functions.Consumer

object RetrieveMobileAccessInformationErrorConsumer : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        Logger.error(throwable)
    }
}
