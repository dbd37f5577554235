/*
 * Contract for the main screen: tab selection by menu id, content snapshot and bottom navigation
 * setup.
 */
package ai.homebase.admin.ui.main.fragment

import android.graphics.Bitmap

interface IMainFragment {

    fun setCurrentView(id: Int)

    fun loadBitmapFromView(): Bitmap?

    fun setupBottomNavigation()

    fun setupBottomNavigationTabs()
}
