/*
 * Compose pieces that draw store products and collections as cards and rows. RemoteImage,
 * PriceText, AddOrNotifyButton and FavoriteButton are the shared parts. ProductCard stacks them
 * vertically and is sized by ProductTile, at a fixed width, or by ProductGridCard, filling its
 * cell. ProductRow lays the same parts out side by side. None of these functions remembers state;
 * clicks are only passed out through the callbacks, so the caller owns favorites, cart and
 * navigation.
 */
package online.evrerio.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import online.evrerio.app.data.ShopifyCollection

/** An image from its URL; the border colour stands in while it loads, fails or has no URL. */
@Composable
internal fun RemoteImage(url: String?, modifier: Modifier) {
    AsyncImage(
        url,
        null,
        modifier.clip(RoundedCornerShape(12.dp)).background(storePalette().border),
        contentScale = ContentScale.Crop,
    )
}

/**
 * A struck-through compare-at price follows the price only when compareAtPrice is non-null;
 * otherwise the row holds the price alone.
 */
@Composable
internal fun PriceText(product: StoreProduct) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(product.price, color = ultraText, fontWeight = FontWeight.Bold)
        product.compareAtPrice?.let {
            Text(it, Modifier.padding(start = 6.dp), color = ultraMuted, textDecoration = TextDecoration.LineThrough)
        }
    }
}

/** Add for an available product, notify-me in its place for an unavailable one. */
@Composable
internal fun AddOrNotifyButton(product: StoreProduct, onNotifyMe: () -> Unit, onAdd: () -> Unit) {
    // The two buttons are never shown together, so a card has exactly one action under its price.
    if (product.available) {
        OutlinedButton(onAdd) { Text("أضف للسلة") }
    } else {
        TextButton(onNotifyMe) { Text("أعلمني عند التوفر") }
    }
}

/**
 * The icon, its spoken description and its tint all switch on favorite together, so the same
 * button serves for adding and removing.
 */
@Composable
internal fun FavoriteButton(favorite: Boolean, onClick: () -> Unit) {
    IconButton(onClick) {
        Icon(
            if (favorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
            if (favorite) "إزالة من المفضلة" else "أضف للمفضلة",
            tint = if (favorite) Color(0xFFD32F2F) else ultraMuted,
        )
    }
}

/**
 * The whole surface is clickable to open the product, while the favorite and action buttons inside
 * take their own clicks. The title gets weight 1 so it wraps within two lines and leaves room for
 * the favorite button.
 */
@Composable
private fun ProductCard(
    modifier: Modifier,
    product: StoreProduct,
    favorite: Boolean,
    onFavoriteClick: () -> Unit,
    onNotifyMe: () -> Unit,
    onClick: () -> Unit,
    onAdd: () -> Unit,
) {
    Surface(modifier.clickable(onClick = onClick), RoundedCornerShape(16.dp), ultraCard) {
        Column(Modifier.padding(10.dp)) {
            RemoteImage(product.imageUrl, Modifier.fillMaxWidth().height(120.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(product.title, Modifier.weight(1f), color = ultraText, maxLines = 2)
                FavoriteButton(favorite, onFavoriteClick)
            }
            PriceText(product)
            AddOrNotifyButton(product, onNotifyMe, onAdd)
        }
    }
}

/**
 * The fixed 180 dp width suits horizontal rows, where items have no cell to fill.
 */
@Composable
fun ProductTile(
    product: StoreProduct,
    isFavorite: Boolean,
    onFavoriteToggle: () -> Unit,
    onNotifyMe: () -> Unit,
    onOpenProduct: () -> Unit,
    onAdd: () -> Unit,
) = ProductCard(Modifier.width(180.dp), product, isFavorite, onFavoriteToggle, onNotifyMe, onOpenProduct, onAdd)

/**
 * The card fills the grid cell's width, so the grid's column count sets its size.
 */
@Composable
fun ProductGridCard(
    product: StoreProduct,
    favorite: Boolean,
    onFavoriteClick: () -> Unit,
    onNotifyMe: () -> Unit,
    onClick: () -> Unit,
    onAdd: () -> Unit,
) = ProductCard(Modifier.fillMaxWidth(), product, favorite, onFavoriteClick, onNotifyMe, onClick, onAdd)

/**
 * The 72 dp image sits on the start side, and the text column takes the remaining width so the
 * favorite button stays at the far end.
 */
@Composable
fun ProductRow(
    product: StoreProduct,
    favorite: Boolean,
    onFavoriteClick: () -> Unit,
    onNotifyMe: () -> Unit,
    onClick: () -> Unit,
    onAdd: () -> Unit,
) {
    Surface(Modifier.fillMaxWidth().clickable(onClick = onClick), RoundedCornerShape(16.dp), ultraCard) {
        Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
            RemoteImage(product.imageUrl, Modifier.size(72.dp))
            Column(Modifier.weight(1f).padding(horizontal = 10.dp)) {
                Text(product.title, color = ultraText, fontWeight = FontWeight.SemiBold)
                PriceText(product)
                AddOrNotifyButton(product, onNotifyMe, onAdd)
            }
            FavoriteButton(favorite, onFavoriteClick)
        }
    }
}

@Composable
fun CollectionImage(collection: ShopifyCollection, modifier: Modifier = Modifier) =
    RemoteImage(collection.imageUrl, modifier)

@Composable
fun CollectionCardContent(collection: ShopifyCollection) {
    Column(Modifier.padding(10.dp)) {
        // A fixed 140 by 90 dp image keeps collection cards the same size in a row, whatever the
        // source image's shape.
        CollectionImage(collection, Modifier.size(140.dp, 90.dp))
        Text(collection.title, Modifier.padding(top = 6.dp), color = ultraText, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
fun CollectionGridCard(collection: ShopifyCollection, onClick: () -> Unit) {
    Surface(Modifier.fillMaxWidth().clickable(onClick = onClick), RoundedCornerShape(16.dp), ultraCard) {
        CollectionCardContent(collection)
    }
}
