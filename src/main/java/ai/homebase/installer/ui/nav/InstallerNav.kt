/*
 * Navigation callback contract for installer screens, offering a building switcher action.
 */
package ai.homebase.installer.ui.nav

interface InstallerNav {


    fun onBuildingSwitcher()

}
