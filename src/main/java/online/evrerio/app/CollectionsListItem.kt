/*
 * Renders the collection at a list index as a full-width rounded row holding a 58 dp image, the
 * title in semibold and a chevron icon. Tapping anywhere on the row passes that collection to the
 * select callback.
 */
package online.evrerio.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.evrerio.app.data.ShopifyCollection

class CollectionsListItem(
    private val items: List<ShopifyCollection>,
    private val onSelect: (ShopifyCollection) -> Unit
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException.
        val collection = items[index]
        // Modifier order matters: clip comes before background and clickable, so the fill and the
        // touch ripple stay inside the 16 dp corners, and padding comes last, so the 18 dp inset
        // is still tappable.
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(ultraCard)
                .clickable(onClick = remember(onSelect, collection) { { onSelect(collection) } })
                .padding(18.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            CollectionImage(collection, Modifier.size(58.dp))
            // The title's weight of 1 takes all width left after the image and icon, which pushes
            // the chevron to the end of the row.
            Text(
                collection.title,
                Modifier
                    .weight(1f)
                    .padding(horizontal = 12.dp),
                color = ultraText,
                fontWeight = FontWeight.SemiBold
            )
            // With no content description, accessibility services treat the chevron as decorative.
            Icon(Icons.Default.ChevronLeft, null, tint = ultraMuted)
        }
    }

}
