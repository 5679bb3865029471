/*
 * Adapts a per-product span function to the index-based form a lazy grid span callback takes,
 * looking up the product at each index.
 */
package online.evrerio.app

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class ProductGridSpan(
    private val span: (LazyGridItemSpanScope, StoreProduct) -> GridItemSpan,
    private val items: List<StoreProduct>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The scope is passed through unchanged, and an index outside items throws.
     */
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan = span(scope, items[index])
}
