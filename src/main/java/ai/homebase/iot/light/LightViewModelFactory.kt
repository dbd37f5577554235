/*
 * Supplies ViewModelProvider with a LightViewModel built from the given application, light and
 * user, whatever class is requested.
 */
package ai.homebase.iot.light

import ai.homebase.common.model.Light
import ai.homebase.common.model.UserRole
import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class LightViewModelFactory(
    val app: Application, val light: Light, val user: UserRole
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return LightViewModel(app, light, user) as T
    }
}
