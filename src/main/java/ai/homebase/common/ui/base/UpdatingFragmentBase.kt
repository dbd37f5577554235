/*
 * update() rebuilds this fragment's view by detaching and reattaching it in one committed
 * transaction.
 */
package ai.homebase.common.ui.base

abstract class UpdatingFragmentBase : BackPressFragment() {

    fun refreshLayout(){}

    open fun update() {
        // Throws if the fragment is not attached to a FragmentManager.
        fragmentManager!!.beginTransaction().detach(this).attach(this).commit()
    }
}
