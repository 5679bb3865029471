/*
 * Adapts navigateToTab into an (Int) -> Unit callback bound to the selected-tab and
 * navigation-history state.
 */
package online.evrerio.app

import androidx.compose.runtime.MutableState

internal class NavigateToTabHandler(
    private val selectedTab: MutableState<Int>,
    private val navigationHistory: MutableState<List<Int>>
) : (Int) -> Unit {

    override fun invoke(tab: Int) {
        navigateToTab(selectedTab, navigationHistory, tab)
    }
}
