/*
 * Hosts a view pager of child pages driven by a bottom navigation bar. Every tab tap and every
 * resume go through setCurrentView, which maps a menu item id to a pager index. When the view is
 * destroyed, a snapshot of the current content becomes the root background.
 */
package ai.homebase.admin.ui.main.fragment

import ai.homebase.admin.R
import ai.homebase.admin.ui.main.adapter.MainFragmentViewPager
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.common.widget.NoScrollViewPager

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.bottomnavigation.BottomNavigationView

import kotlinx.android.synthetic.main.fragment_main.*
import kotlinx.android.synthetic.main.fragment_main.view.*

class MainFragment : BackPressFragment(), IMainFragment {
    companion object {
        val TAG: String = MainFragment::class.java.simpleName

        private val POSITION = "$TAG:POSITION"

        fun newInstance(): MainFragment {
            val fragment = MainFragment()

            val bundle = Bundle()
            bundle.putInt(POSITION, 0)
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with a null root, so the layout params of the XML root are not resolved against
        // container; self holds the view that the other methods read.
        self = inflater.inflate(R.layout.fragment_main, null)

        return self
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupBottomNavigation()
        setupBottomNavigationTabs()
    }

    override fun onDestroyView() {
        // Snapshot the current content and use it as the background
        self.findViewById<View>(R.id.parent).background = BitmapDrawable(loadBitmapFromView())

        // The snapshot is taken before super.onDestroyView, while the view still has its laid-out
        // size.
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        // Re-applies the tab the bar reports as selected, so the pager page matches it when the
        // fragment comes back.
        setCurrentView(self.bottomNavigationMain.selectedItemId)
    }

    override fun updateParentSettings() {
        (self.viewPagerMain.adapter as? MainFragmentViewPager)?.updateItem(viewPagerMain.currentItem)
    }

    override fun setupBottomNavigationTabs() {
        self.bottomNavigationMain.menu.clear()

        // Clearing first stops a repeated call from adding the menu items a second time.
        self.bottomNavigationMain.inflateMenu(R.menu.main_bottom_navigation_3)

        self.viewPagerMain.adapter = MainFragmentViewPager(childFragmentManager)

        // Keeps up to three pages on each side of the current one alive, so switching among
        // indices 0 to 2 never destroys a page.
        self.viewPagerMain.offscreenPageLimit = 3
    }

    override fun setupBottomNavigation() {
        self.bottomNavigationMain.setOnNavigationItemSelectedListener { item ->
            setCurrentView(item.itemId)

             true
        }
    }

    override fun setCurrentView(id: Int) {
        // Example: notification selects page 0, control page 1 and more page 2; any other id
        // leaves the pager unchanged.
        when (id) {
            R.id.menuBottomNavControl -> {
                self.viewPagerMain.currentItem = 1
            }
            R.id.menuBottomNavNotification -> {
                self.viewPagerMain.currentItem = 0
            }
            R.id.menuBottomNavMore -> {
                self.viewPagerMain.currentItem = 2
            }
        }
    }

    override fun loadBitmapFromView(): Bitmap? {
        // createBitmap throws IllegalArgumentException for a zero width or height, for example
        // when the view was never laid out, and that case returns null.
        return try {
            view?.let { view ->
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)

                view.layout(0, 0, view.width, view.height)
                view.draw(canvas)

                bitmap
            }
        } catch (ex: IllegalArgumentException) {
            null
        }
    }

    // Refreshes the page currently shown, and does nothing while the fragment has no context.
    fun updateCurrentItem() {
        if (context != null) {
            (self.viewPagerMain.adapter as? MainFragmentViewPager)?.updateItem(self.viewPagerMain.currentItem)
        }
    }
}
