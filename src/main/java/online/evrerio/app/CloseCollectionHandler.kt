/*
 * Wraps the four collection-screen state holders in a no-argument function object, so callers can
 * pass one value in place of a closeCollection call.
 */
package online.evrerio.app

import androidx.compose.runtime.MutableState

internal class CloseCollectionHandler(
    private val selectedCollectionTitle: MutableState<String?>,
    private val selectedCollectionProducts: MutableState<List<StoreProduct>>,
    private val collectionReturnTab: MutableState<Int?>,
    private val selectedTab: MutableState<Int>,
) : () -> Unit {
    /**
     * Every call forwards the same state objects given to the constructor.
     */
    override fun invoke() = closeCollection(
        selectedCollectionTitle = selectedCollectionTitle,
        selectedCollectionProducts = selectedCollectionProducts,
        collectionReturnTab = collectionReturnTab,
        selectedTab = selectedTab,
    )
}
