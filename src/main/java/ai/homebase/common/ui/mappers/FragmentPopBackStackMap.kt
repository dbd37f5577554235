package ai.homebase.common.ui.mappers

/**
 * Implemented by hosts that can pop their own fragment back stack.
 */
interface FragmentPopBackStackMap {
    fun popBackStack()
}
