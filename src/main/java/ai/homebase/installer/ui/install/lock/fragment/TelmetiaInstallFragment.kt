/*
 * Runs a three-step lock installation wizard for one space, held in a ViewPager2 whose pages come
 * from LockInstallAdapter and whose progress shows in three step-indicator TextViews. The space
 * comes from the arguments written by newInstance. The Next menu item moves from page 0 to page 1.
 * A non-null device from InstallLockVM jumps to page 2. Back press steps back one page and clears
 * the device. The pager, step and observer setup runs once per view, and lock types are requested
 * on every start.
 */
package ai.homebase.installer.ui.install.lock.fragment

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.extensions.android.getFragment
import ai.homebase.common.model.Admin
import ai.homebase.common.model.interface_.ISpace
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.common.ui.mappers.FragmentNavMap
import ai.homebase.common.ui.mappers.ToolbarMap
import ai.homebase.installer.R
import ai.homebase.installer.ui.install.InstallCompleteFragment
import ai.homebase.installer.ui.install.lock.adapter.LockInstallAdapter
import ai.homebase.installer.ui.install.lock.vm.InstallLockVM
import ai.homebase.installer.ui.unit.fragment.UnitInfoFragment
import ai.homebase.installer.ui.unit.vm.UnitVM

import telmetia.schlage.ble.model.SimpleLock

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.widget.ViewPager2

class TelmetiaInstallFragment : BackPressFragment() {
    /**
     * Fails if the fragment was not built by newInstance, since arguments must exist and hold a
     * Parcelable ISpace under UNIT_KEY.
     */
    private val space by lazy {
        arguments!!.get(UNIT_KEY) as ISpace
    }

    private val installLockVM by lazy {
        ViewModelProviders.of(this)
            .get(InstallLockVM::class.java)
    }

    /**
     * Shares the view model of the UnitInfoFragment found by tag. It stays null when that fragment
     * is absent, and then fetchUnitDevices does nothing.
     */
    private val unitVM: UnitVM? by lazy {
        getFragment(UnitInfoFragment.TAG)?.let {
            ViewModelProviders.of(it).get(UnitVM::class.java)
        }
    }

    // True once the current view's pager, steps and device observer have been set up.
    private var viewSetUp = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View? {
        // Cleared so a recreated view gets its own pager callback and device observer, because the
        // old observer ended with the old view lifecycle.
        viewSetUp = false
        self = inflater.inflate(R.layout.fragment_install_lock, null)
        return self
    }

    override fun onStart() {
        super.onStart()
        setHasOptionsMenu(true)

        // onStart repeats whenever the fragment restarts, and this guard stops the page callback
        // and observer from being registered twice on the same pager.
        if (!viewSetUp) {
            viewSetUp = true

            setStepActive(self.findViewById(R.id.tvStep1), 1)
            setStepInactive(self.findViewById(R.id.tvStep2), 2)
            setStepInactive(self.findViewById(R.id.tvStep3), 3)

            setupViewPager()

            // Once a lock has been picked, jump to the last page
            installLockVM.device.observe(viewLifecycleOwner, Observer<SimpleLock> {
                if (it != null) {
                    // Index 2 is the third and last page.
                    self.findViewById<ViewPager2>(R.id.vpLockInstall).setCurrentItem(2)
                }
            })
        }

        // Skipped entirely when the application has no configuration.
        ApplicationProxy.getApplication().appConfiguration?.let {
            installLockVM.getLockTypes(it.telmetiaLockApiUrl)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menuNext) {
            onNext()
            return super.onOptionsItemSelected(item)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * On page 2 this clears the device and shows page 1. The observer ignores null, so it does not
     * push the pager forward again.
     */
    override fun onChildBackPress() {
        self.findViewById<ViewPager2>(R.id.vpLockInstall).apply {
            if (currentItem > 0) {
                installLockVM.setDevice(null)
                setCurrentItem(currentItem - 1)
            } else {
                // Only on page 0 does back press reach the base class and leave the wizard.
                super.onChildBackPress()
            }
        }
    }

    /**
     * The Next menu is set even without a user. The title is set only when the space's building
     * appears among the user's buildings.
     */
    override fun updateParentSettings() {
        (activity as? ToolbarMap)?.setOptionsMenu(R.menu.menu_next)
        val user = ApplicationProxy.getApplication().user ?: return
        val onboard = user.typedUser as Admin
        onboard.getBuildings().find { it.id == space.spaceBuilding }?.let {
            (activity as? ToolbarMap)?.setViewTitle(
                getString(R.string.add_telmetia_lock),
                String.format(
                    getString(R.string.formatted_str_comma_str),
                    space.name,
                    it.buildingName
                )
            )
        }
    }

    fun startInstallCompleteFragment() {
        val frag = InstallCompleteFragment.newInstance(space)
        (activity as? FragmentNavMap)?.addFragment(
            frag,
            this,
            InstallCompleteFragment.TAG
        )
    }

    fun fetchUnitDevices() {
        val user = ApplicationProxy.getApplication().user ?: return
        // The hub id passed on is null when the space has no hub.
        unitVM?.getUnitDevices(space.spaceHub?.id, user.userId)
    }

    private fun setupViewPager() {
        self.findViewById<ViewPager2>(R.id.vpLockInstall).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val viewPageAdapter =
                    self.findViewById<ViewPager2>(R.id.vpLockInstall).adapter as? LockInstallAdapter
                // The page's own fragment updates the toolbar first, and the code below runs after
                // it, so its menu choice replaces the page's. For example, selecting page 1 sets
                // menu 0, step 1 to a check mark, step 2 to active, and step 3 to inactive.
                viewPageAdapter?.getFragment(position)?.updateParentSettings()
                synchronized(this) {
                    when (position) {
                        0 -> {
                            (activity as? ToolbarMap)?.setOptionsMenu(R.menu.menu_next)
                            setStepActive(self.findViewById(R.id.tvStep1), 1)
                            setStepInactive(self.findViewById(R.id.tvStep2), 2)
                            setStepInactive(self.findViewById(R.id.tvStep3), 3)
                        }
                        1 -> {
                            (activity as? ToolbarMap)?.setOptionsMenu(0)
                            setStepComplete(self.findViewById(R.id.tvStep1))
                            setStepActive(self.findViewById(R.id.tvStep2), 2)
                            setStepInactive(self.findViewById(R.id.tvStep3), 3)
                        }
                        2 -> {
                            (activity as? ToolbarMap)?.setOptionsMenu(0)
                            setStepComplete(self.findViewById(R.id.tvStep1))
                            setStepComplete(self.findViewById(R.id.tvStep2))
                            setStepActive(self.findViewById(R.id.tvStep3), 3)
                        }
                    }
                }
            }
        })
        // The adapter is attached only when the space has a hub, so a hub-less space leaves the
        // pager empty. Swiping is off, so pages change only through Next, device selection and
        // back.
        space.spaceHub?.let { hub ->
            self.findViewById<ViewPager2>(R.id.vpLockInstall).apply {
                isUserInputEnabled = false
                adapter = LockInstallAdapter(this@TelmetiaInstallFragment, hub.id)
                setCurrentItem(0)
            }
        }
    }

    private fun onNext() {
        // Next does nothing outside page 0, and pages 1 and 2 get no Next menu anyway.
        if (self.findViewById<ViewPager2>(R.id.vpLockInstall).currentItem == 0) {
            self.findViewById<ViewPager2>(R.id.vpLockInstall).apply {
                setCurrentItem(currentItem + 1)
            }
        }
    }

    /**
     * Inactive shows the step number in blue on the inactive circle, and active shows it in white
     * on the active circle.
     */
    private fun setStepInactive(view: TextView, position: Int) {
        view.apply {
            text = position.toString()
            setTextColor(resources.getColor(R.color.homebase_blue))
            setBackgroundResource(R.drawable.bg_step_circle_inactive)
        }
    }

    private fun setStepActive(view: TextView, position: Int) {
        view.apply {
            text = position.toString()
            setTextColor(resources.getColor(R.color.homebase_white))
            setBackgroundResource(R.drawable.bg_step_circle_active)
        }
    }

    private fun setStepComplete(view: TextView) {
        view.apply {
            // A completed step swaps its number for the check-mark string on the active circle.
            text = getString(R.string.fa_check_mark)
            setTextColor(resources.getColor(R.color.homebase_white))
            setBackgroundResource(R.drawable.bg_step_circle_active)
        }
    }

    companion object {
        val TAG: String = TelmetiaInstallFragment::class.java.simpleName
        /**
         * For example, the key is "TelmetiaInstallFragment:UNIT".
         */
        private val UNIT_KEY = "$TAG:UNIT"
        fun newInstance(space: ISpace): TelmetiaInstallFragment {
            val args = Bundle()
            // The space must also implement Parcelable, or this cast throws.
            args.putParcelable(UNIT_KEY, space as Parcelable)
            val frag = TelmetiaInstallFragment()
            frag.arguments = args
            return frag
        }
    }
}
