package online.evrerio.app

import androidx.compose.runtime.MutableState

/**
 * Binds the tab state so callers can pass this wherever an (Int) -> Unit is expected.
 */
internal class NavigateToTabHandler(
    private val selectedTab: MutableState<Int>,
    private val navigationHistory: MutableState<List<Int>>
) : Function1<Int, Unit> {

    override fun invoke(p1: Int) {
        navigateToTab(selectedTab, navigationHistory, p1)
    }
}
