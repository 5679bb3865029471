/*
 * Adapts a span function that takes a collection into the index-based form a lazy grid span
 * callback takes. It looks up the collection at each index and passes the scope through unchanged.
 */
package online.evrerio.app

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import online.evrerio.app.data.ShopifyCollection

class CollectionGridSpan(
    private val span: (LazyGridItemSpanScope, ShopifyCollection) -> GridItemSpan,
    private val items: List<ShopifyCollection>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * An index outside items throws.
     */
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan = span(scope, items[index])
}
