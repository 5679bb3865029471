/*
 * Hosts the whole store UI as one composable that keeps all screen state in remembered
 * MutableState holders and hands them to plain functions that change them. At startup, effects
 * load the catalog and check for an app update. User actions launch coroutines that fill the
 * product, collection, detail, checkout or cart state. On each recomposition one view is picked by
 * priority: an open product, then an open collection, then the selected tab. Changing tabs pushes
 * the previous tab onto a history list that the back handler pops. Favorites are saved in
 * SharedPreferences, so they outlast the composition.
 */
package online.evrerio.app

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.webkit.WebView
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import online.evrerio.app.data.AppUpdateInfo
import online.evrerio.app.data.ShopifyCollection
import online.evrerio.app.data.StorefrontApi

/**
 * This preference key holds the favorite product ids as a string set. It is read once at startup
 * and written on every toggle.
 */
private const val FAVORITES_KEY = "favorite_product_ids"
/**
 * This collection handle fills the second shelf on the home tab.
 */
private const val ULTRA_FRIDAY_HANDLE = "ultra-friday"

/** Setting: the map page of the store's location shown on the account tab. */
const val STORE_MAP_URL = "https://maps.google.com/maps?q=24.7136,46.6753&z=15&output=embed"

/**
 * The tab index is the position in both lists, and the bottom bar and the when branches below rely
 * on it. Index 0 is home, 1 is collections, 2 is favorites and 3 is the cart; any other index
 * falls to the account view.
 */
private val tabLabels = listOf("الرئيسية", "الأقسام", "المفضلة", "السلة", "حسابي")
private val tabIcons = listOf(Icons.Filled.Home, Icons.Filled.GridView, Icons.Filled.Favorite, Icons.Filled.ShoppingCart, Icons.Filled.Person)

@Composable
fun UltraApp() {
    val context = LocalContext.current
    val activity = context as MainActivity
    val scope = rememberCoroutineScope()
    // The file stays remembered so favorites are read and written through the same instance across
    // recompositions.
    val preferences = remember { context.getSharedPreferences("ultra_store", Context.MODE_PRIVATE) }
    val selectedTab = remember { mutableStateOf(0) }
    val navigationHistory = remember { mutableStateOf(emptyList<Int>()) }
    val loading = remember { mutableStateOf(false) }
    val loadError = remember { mutableStateOf<String?>(null) }
    val products = remember { mutableStateOf(emptyList<StoreProduct>()) }
    val newestProducts = remember { mutableStateOf(emptyList<StoreProduct>()) }
    val ultraFridayProducts = remember { mutableStateOf(emptyList<StoreProduct>()) }
    val collections = remember { mutableStateOf(emptyList<ShopifyCollection>()) }
    // toSet copies the stored set, so later edits never touch the instance that SharedPreferences
    // returned. A missing key gives an empty set.
    val favoriteProductIds = remember { mutableStateOf(preferences.getStringSet(FAVORITES_KEY, null)?.toSet() ?: emptySet()) }
    val cartLines = remember { mutableStateOf(emptyList<CartLine>()) }
    val checkoutLoading = remember { mutableStateOf(false) }
    val checkoutError = remember { mutableStateOf<String?>(null) }
    val selectedProduct = remember { mutableStateOf<StoreProduct?>(null) }
    val similarProducts = remember { mutableStateOf(emptyList<StoreProduct>()) }
    val productDetailsLoading = remember { mutableStateOf(false) }
    val productDetailsError = remember { mutableStateOf<String?>(null) }
    val buyNowQuantity = remember { mutableStateOf(1) }
    val buyNowLoading = remember { mutableStateOf(false) }
    val buyNowError = remember { mutableStateOf<String?>(null) }
    val selectedCollectionTitle = remember { mutableStateOf<String?>(null) }
    val selectedCollectionProducts = remember { mutableStateOf(emptyList<StoreProduct>()) }
    val selectedCollectionSort = remember { mutableStateOf(ProductSortOption.NAME_ASC) }
    val collectionLoading = remember { mutableStateOf(false) }
    // The tab that was showing when a collection opened, so closing the collection can return to
    // it.
    val collectionReturnTab = remember { mutableStateOf<Int?>(null) }
    val displayMode = remember { mutableStateOf(CatalogDisplayMode.GRID) }
    val availableAppUpdate = remember { mutableStateOf<AppUpdateInfo?>(null) }
    val downloadingAppUpdate = remember { mutableStateOf(false) }
    val appUpdateError = remember { mutableStateOf<String?>(null) }
    // The first answer is taken at composition. The ON_RESUME observer below refreshes it after
    // the user comes back from the system settings.
    val canInstallPackages = remember { mutableStateOf(canInstallPackagesFromApp(context)) }

    // The handlers are remembered once, so they keep the same state holders and are not rebuilt on
    // recomposition.
    val navigate = remember { NavigateToTabHandler(selectedTab, navigationHistory) }
    val onFavoriteToggle = remember { ToggleFavoriteHandler(preferences, favoriteProductIds) }
    val onListFavoriteToggle = remember { ListFavoriteToggle(preferences, favoriteProductIds) }
    val onNotifyMe = remember { NotifyWhenAvailableHandler(context) }
    val onOpenProduct = remember {
        OpenProductHandler(scope, selectedProduct, products, similarProducts, buyNowError, productDetailsError, productDetailsLoading)
    }
    // A product's first add creates a line with quantity 1, and later adds raise it by 1.
    val onAdd: (StoreProduct) -> Unit = remember { { product -> changeCartQuantity(cartLines, product, 1) } }
    val closeCollection = remember {
        CloseCollectionHandler(selectedCollectionTitle, selectedCollectionProducts, collectionReturnTab, selectedTab)
    }
    // The current tab is recorded before loading, so closing the collection returns there even if
    // the user was on home or the collections tab.
    val onOpenCollection: (ShopifyCollection) -> Unit = remember {
        { collection ->
            scope.launch {
                collectionReturnTab.value = selectedTab.value
                loadCollectionProducts(collection, collectionLoading, selectedCollectionProducts, selectedCollectionTitle, selectedCollectionSort, loadError)
            }
        }
    }
    // Unlike the handlers, this lambda is not remembered and is rebuilt on each recomposition. It
    // is used by the retry button after a failed load.
    val refresh: () -> Unit = {
        scope.launch { refreshHome(loading, loadError, products, newestProducts, ultraFridayProducts, collections) }
    }

    // A Unit key runs the load once when UltraApp enters composition, not on each recomposition.
    LaunchedEffect(Unit) {
        refreshHome(loading, loadError, products, newestProducts, ultraFridayProducts, collections)
    }
    LaunchedEffect(Unit) {
        try {
            val update = StorefrontApi().fetchAppUpdate()
            // An update is offered only when the remote versionCode is strictly greater. For
            // example, remote 12 over installed 11 shows the banner, and remote 11 over installed
            // 11 does not.
            val installed = PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
            if (update != null && update.versionCode > installed) availableAppUpdate.value = update
        } catch (e: Exception) {
            // The update check is optional: without an answer there is simply no offer.
        }
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so the observer is added again if the owner changes. The
    // result returned at the end is what runs when the effect leaves.
    DisposableEffect(lifecycleOwner) {
        // The install permission is granted in the system settings, so it is checked again on return.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) canInstallPackages.value = canInstallPackagesFromApp(context)
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        OnDisposeResult(lifecycleOwner, observer)
    }
    // The handler is enabled only when there is something to undo, so otherwise the system back
    // action applies. It undoes one level per press: first the open product, then the open
    // collection, then the last tab in the history.
    BackHandler(selectedProduct.value != null || selectedCollectionTitle.value != null || navigationHistory.value.isNotEmpty()) {
        when {
            selectedProduct.value != null -> selectedProduct.value = null
            selectedCollectionTitle.value != null -> closeCollection()
            else -> {
                // last is safe here because this branch is reached only when the enabled condition
                // held through a non-empty history.
                selectedTab.value = navigationHistory.value.last()
                navigationHistory.value = navigationHistory.value.dropLast(1)
            }
        }
    }

    val palette = storePalette()
    // The colour scheme follows the palette's isDark, and RTL direction is forced for all content
    // regardless of the device locale.
    MaterialTheme(if (palette.isDark) darkColorScheme() else lightColorScheme()) {
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            Scaffold(
                containerColor = palette.background,
                bottomBar = {
                    NavigationBar(containerColor = palette.card) {
                        tabLabels.forEachIndexed { tab, label ->
                            NavigationBarItem(
                                selected = selectedTab.value == tab,
                                onClick = {
                                    selectedProduct.value = null
                                    selectedCollectionTitle.value = null
                                    navigate(tab)
                                },
                                icon = { Icon(tabIcons[tab], null) },
                                label = { Text(label) },
                            )
                        }
                    }
                },
            ) { padding ->
                Column(Modifier.padding(padding)) {
                    // One bar covers both the home refresh and a collection load.
                    if (loading.value || collectionLoading.value) LinearProgressIndicator(Modifier.fillMaxWidth())
                    loadError.value?.let { error ->
                        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text(error, Modifier.weight(1f), color = MaterialTheme.colorScheme.error)
                            Button(refresh) { Text("إعادة المحاولة") }
                        }
                    }
                    availableAppUpdate.value?.let { update ->
                        Surface(Modifier.fillMaxWidth().padding(12.dp), color = palette.card) {
                            Column(Modifier.padding(12.dp)) {
                                Text("تحديث جديد: ${update.versionName}", color = palette.text, fontWeight = FontWeight.Bold)
                                Text(update.releaseNotes, color = palette.muted)
                                if (downloadingAppUpdate.value) LinearProgressIndicator(Modifier.fillMaxWidth())
                                appUpdateError.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                                // With the install permission, the download runs in a coroutine
                                // and the button stays disabled while it runs. Without it, the
                                // button starts the intent from installPackagePermissionIntent,
                                // and the ON_RESUME observer rechecks when the user returns.
                                Button(
                                    onClick = {
                                        appUpdateError.value = null
                                        if (canInstallPackages.value) {
                                            scope.launch { downloadAppUpdate(context, update, downloadingAppUpdate, availableAppUpdate, appUpdateError) }
                                        } else {
                                            context.startActivity(installPackagePermissionIntent(context))
                                        }
                                    },
                                    enabled = !downloadingAppUpdate.value,
                                ) { Text("تحديث") }
                            }
                        }
                    }
                    val product = selectedProduct.value
                    val collectionTitle = selectedCollectionTitle.value
                    // The order of these branches sets priority: an open product covers an open
                    // collection, which covers the selected tab.
                    when {
                        product != null -> LazyColumn(
                            contentPadding = PaddingValues(16.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            item { TextButton({ selectedProduct.value = null }) { Text("رجوع") } }
                            item {
                                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                    // If the product has no image list, its single imageUrl is
                                    // shown instead. That URL may be null, which RemoteImage shows
                                    // as the border colour.
                                    items(product.imageUrls.ifEmpty { listOf(product.imageUrl) }) { RemoteImage(it, Modifier.size(260.dp)) }
                                }
                            }
                            item {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text(product.title, Modifier.weight(1f), color = palette.text, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                                    // The heart state is read from the shared id set, so toggling
                                    // here also updates the grids and lists behind this view.
                                    FavoriteButton(product.id in favoriteProductIds.value) {
                                        DetailFavoriteToggle(preferences, favoriteProductIds)(product)
                                    }
                                }
                            }
                            item { PriceText(product) }
                            if (productDetailsLoading.value) item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
                            productDetailsError.value?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
                            item { Text(product.description, color = palette.muted) }
                            item { AddOrNotifyButton(product, { NotifyWhenAvailable(context)(product) }, { onAdd(product) }) }
                            // Quantity and buy-now controls appear only for available products;
                            // unavailable ones keep only the notify button above.
                            if (product.available) item {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    // The quantity never drops below 1. From 1, the minus button
                                    // gives maxOf(1, 0), which is 1.
                                    TextButton({ buyNowQuantity.value = maxOf(1, buyNowQuantity.value - 1) }) { Text("−") }
                                    Text("الكمية: ${buyNowQuantity.value}", color = palette.text)
                                    TextButton({ buyNowQuantity.value++ }) { Text("+") }
                                    Button(
                                        onClick = {
                                            scope.launch {
                                                // The product, the current quantity and the
                                                // selection state are passed on, so buyNowCart
                                                // decides whether to close the detail view.
                                                buyNowCart(product, buyNowQuantity.value, context, buyNowLoading, buyNowError, selectedProduct)
                                            }
                                        },
                                        enabled = !buyNowLoading.value,
                                    ) { Text("اشترِ الآن") }
                                }
                            }
                            if (buyNowLoading.value) item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
                            buyNowError.value?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
                            val similar = similarProducts.value
                            // The similar list is filled by openProduct from the loaded catalog,
                            // so this section is skipped while that list is empty.
                            if (similar.isNotEmpty()) item {
                                SectionTitle("منتجات مشابهة")
                                val similarItem = DetailsItem(
                                    similar,
                                    favoriteProductIds.value,
                                    onFavoriteToggle,
                                    onNotifyMe,
                                    ProductOpenHandler(scope, selectedProduct, products, similarProducts, buyNowError, productDetailsError, productDetailsLoading),
                                    onAdd,
                                )
                                LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                                    items(
                                        similar.size,
                                        DetailsItemKey(StoreProduct::id, similar),
                                        DetailsContentType(DetailsNoContentType, similar),
                                    ) { similarItem(this, it) }
                                }
                            }
                        }
                        // The collection's products are sorted again on each recomposition, so
                        // choosing a sort chip reorders the list without a new fetch.
                        collectionTitle != null -> ProductList(
                            sortProducts(selectedCollectionProducts.value, selectedCollectionSort.value),
                            displayMode.value,
                            favoriteProductIds.value,
                            onListFavoriteToggle,
                            onNotifyMe,
                            onOpenProduct,
                            onAdd,
                        ) {
                            Column {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    SectionTitle(collectionTitle, Modifier.weight(1f))
                                    TextButton(closeCollection) { Text("إغلاق") }
                                }
                                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                    // One chip per sort option; the chip matching the stored
                                    // option is the one shown as selected.
                                    ProductSortOption.entries.forEach { option ->
                                        FilterChip(
                                            selectedCollectionSort.value == option,
                                            { selectedCollectionSort.value = option },
                                            { Text(option.label, fontSize = 11.sp) },
                                        )
                                    }
                                }
                                DisplayModeSwitch(displayMode)
                            }
                        }
                        // The home tab's shelves, collection row and controls form the header of
                        // the full product list, so they scroll with it as one list.
                        selectedTab.value == 0 -> ProductList(
                            products.value,
                            displayMode.value,
                            favoriteProductIds.value,
                            onFavoriteToggle,
                            onNotifyMe,
                            onOpenProduct,
                            onAdd,
                        ) {
                            Column {
                                Shelf("الأحدث", ProductShelfItem(newestProducts.value, favoriteProductIds.value, onFavoriteToggle, onNotifyMe, onOpenProduct, onAdd), newestProducts.value)
                                Shelf("ألترا فرايدي", ProductShelfItem(ultraFridayProducts.value, favoriteProductIds.value, onFavoriteToggle, onNotifyMe, onOpenProduct, onAdd), ultraFridayProducts.value)
                                SectionTitle("الأقسام")
                                val items = collections.value
                                val collectionItem = CollectionItem(items, onOpenCollection)
                                LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                                    items(items.size) { collectionItem(this, it) }
                                }
                                SectionTitle("كل المنتجات")
                                DisplayModeSwitch(displayMode)
                            }
                        }
                        // The mode switch sits above the grid or list here rather than in a
                        // header, so it stays in place while the collections scroll.
                        selectedTab.value == 1 -> {
                            val items = collections.value
                            DisplayModeSwitch(displayMode, Modifier.padding(horizontal = 12.dp))
                            if (displayMode.value == CatalogDisplayMode.GRID) {
                                val gridItem = CollectionsGridItem(items, onOpenCollection)
                                LazyVerticalGrid(
                                    GridCells.Fixed(2),
                                    contentPadding = PaddingValues(12.dp),
                                    verticalArrangement = Arrangement.spacedBy(10.dp),
                                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                                ) {
                                    items(
                                        items.size,
                                        CollectionGridKey(ShopifyCollection::id, items),
                                        CollectionGridSpan({ _, _ -> GridItemSpan(1) }, items),
                                        CollectionsGridContentTypeAdapter(CollectionGridNoContentType, items),
                                    ) { gridItem(this, it) }
                                }
                            } else {
                                val listItem = CollectionsListItem(items, onOpenCollection)
                                LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                                    items(
                                        items.size,
                                        CollectionsListKeyAdapter({ (it as ShopifyCollection).id }, items),
                                        CollectionsListContentTypeAdapter(CollectionsListNoContentType, items),
                                    ) { listItem(this, it) }
                                }
                            }
                        }
                        // Only favorites found in the loaded catalog are listed; ids saved for
                        // products outside products.value do not appear.
                        selectedTab.value == 2 -> ProductList(
                            products.value.filter { it.id in favoriteProductIds.value },
                            displayMode.value,
                            favoriteProductIds.value,
                            onListFavoriteToggle,
                            onNotifyMe,
                            onOpenProduct,
                            onAdd,
                        ) { SectionTitle("المفضلة") }
                        selectedTab.value == 3 -> LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                            item { SectionTitle("السلة") }
                            // Keying by product id works because changeCartQuantity keeps at most
                            // one line per product. The minus button removes a line when its
                            // quantity reaches 0.
                            items(cartLines.value, key = { it.product.id }) { line ->
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text(line.product.title, Modifier.weight(1f), color = palette.text)
                                    Text("× ${line.quantity}", Modifier.padding(horizontal = 8.dp), color = palette.text)
                                    Text(line.product.price, color = palette.muted)
                                    TextButton({ changeCartQuantity(cartLines, line.product, -1) }) { Text("−") }
                                }
                            }
                            item {
                                // The total is each price amount times its quantity, summed. For
                                // example, 10.5 × 2 plus 4 × 1 gives 25 and shows as "25.00".
                                // Locale.US keeps the decimal point a dot whatever the device
                                // locale.
                                val total = cartLines.value.sumOf { it.product.priceAmount * it.quantity }
                                Text("الإجمالي: " + String.format(Locale.US, "%.2f", total), color = palette.text, fontWeight = FontWeight.Bold)
                                // Checkout is blocked for an empty cart and while a checkout is
                                // already running, so it cannot be started twice.
                                Button(
                                    onClick = { scope.launch { startCheckout(context, checkoutLoading, checkoutError, cartLines) } },
                                    enabled = cartLines.value.isNotEmpty() && !checkoutLoading.value,
                                ) { Text("إتمام الشراء") }
                                if (checkoutLoading.value) LinearProgressIndicator(Modifier.fillMaxWidth())
                                checkoutError.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                            }
                        }
                        else -> Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                            // The account text and login action come from the hosting activity, so
                            // this branch needs the context cast above to hold.
                            Text(activity.accountStatus, color = palette.text)
                            Button(activity::startCustomerLogin) { Text("تسجيل الدخول") }
                            StoreMap()
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun SectionTitle(title: String, modifier: Modifier = Modifier) {
    // Only the vertical padding is added, so callers can pass weight or horizontal padding through
    // the modifier.
    Text(title, modifier.padding(vertical = 8.dp), color = ultraText, fontSize = 18.sp, fontWeight = FontWeight.Bold)
}

@Composable
private fun DisplayModeSwitch(displayMode: MutableState<CatalogDisplayMode>, modifier: Modifier = Modifier) {
    // The mode is written straight into the shared state, so every screen that reads displayMode
    // switches together.
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        CatalogDisplayMode.entries.forEach { mode ->
            FilterChip(displayMode.value == mode, { displayMode.value = mode }, { Text(mode.label) })
        }
    }
}

@Composable
private fun Shelf(title: String, shelf: ProductShelfItem, items: List<StoreProduct>) {
    // Returning early leaves out the title too, so an empty shelf leaves no heading behind.
    if (items.isEmpty()) return
    SectionTitle(title)
    LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        items(items.size, ShelfItemKey(StoreProduct::id, items), ShelfContentType(ShelfNoContentType, items), shelf.content)
    }
}

/** The products as a two-column grid or a list, by the display mode, below the header. */
@Composable
private fun ProductList(
    items: List<StoreProduct>,
    mode: CatalogDisplayMode,
    favoriteProductIds: Set<String>,
    onFavoriteToggle: (StoreProduct) -> Unit,
    onNotifyMe: (StoreProduct) -> Unit,
    onOpenProduct: (StoreProduct) -> Unit,
    onAdd: (StoreProduct) -> Unit,
    header: @Composable () -> Unit,
) {
    // In the grid, the header spans the full row through maxLineSpan. In the list it is simply the
    // first item. Either way it scrolls with the products.
    if (mode == CatalogDisplayMode.GRID) {
        val gridItem = ProductGridItemContent(items, favoriteProductIds, onFavoriteToggle, onNotifyMe, onOpenProduct, onAdd)
        LazyVerticalGrid(
            GridCells.Fixed(2),
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item(span = { GridItemSpan(maxLineSpan) }) { header() }
            items(
                items.size,
                ProductGridKey(StoreProduct::id, items),
                ProductGridSpan({ _, _ -> GridItemSpan(1) }, items),
                ProductGridContentType(ProductGridNoContentType, items),
            ) { with(gridItem) { Content(it) } }
        }
    } else {
        val listItem = ProductListItemContent(items, favoriteProductIds, onFavoriteToggle, onNotifyMe, onOpenProduct, onAdd)
        LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            item { header() }
            items(
                items.size,
                ProductListKey(StoreProduct::id, items),
                ProductListContentType(ProductListNoContentType, items),
            ) { with(listItem) { Content(it) } }
        }
    }
}

@SuppressLint("SetJavaScriptEnabled")
@Composable
private fun StoreMap() {
    val context = LocalContext.current
    // The WebView is remembered so the same view, and its loaded page, survives recomposition.
    // JavaScript is turned on for the embedded map page.
    val mapView = remember { WebView(context).apply { settings.javaScriptEnabled = true } }
    AndroidView({ mapView }, Modifier.fillMaxWidth().height(260.dp))
    DisposableEffect(mapView) {
        // Loading inside the effect keyed on the remembered view means the URL is loaded once, not
        // on every recomposition.
        mapView.loadUrl(STORE_MAP_URL)
        GoogleMapDisposable(mapView)
    }
}

/**
 * Each option returns a new sorted list and leaves the input unchanged. Kotlin's sortedBy is
 * stable, so products with equal titles or prices keep their order from the fetch.
 */
internal fun sortProducts(products: List<StoreProduct>, option: ProductSortOption): List<StoreProduct> = when (option) {
    ProductSortOption.NAME_ASC -> products.sortedBy { it.title }
    ProductSortOption.NAME_DESC -> products.sortedByDescending { it.title }
    ProductSortOption.PRICE_ASC -> products.sortedBy { it.priceAmount }
    ProductSortOption.PRICE_DESC -> products.sortedByDescending { it.priceAmount }
}

/** Adds change to the product's line; a new product gets a line, and a line at zero leaves the cart. */
internal fun changeCartQuantity(cartLines: MutableState<List<CartLine>>, product: StoreProduct, change: Int) {
    val lines = cartLines.value
    // One line is kept per product id. For example, adding to a product already at 2 makes it 3.
    // Pressing minus at 1 makes 0, and takeIf drops that line through mapNotNull.
    cartLines.value = if (lines.none { it.product.id == product.id }) {
        lines + CartLine(product, change)
    } else {
        lines.mapNotNull { line ->
            if (line.product.id != product.id) line else line.copy(quantity = line.quantity + change).takeIf { it.quantity > 0 }
        }
    }
}

internal suspend fun refreshHomeCatalog(
    loading: MutableState<Boolean>,
    loadError: MutableState<String?>,
    products: MutableState<List<StoreProduct>>,
    newestProducts: MutableState<List<StoreProduct>>,
    ultraFridayProducts: MutableState<List<StoreProduct>>,
    collections: MutableState<List<ShopifyCollection>>,
) {
    // The error is cleared before the fetches, so a retry hides the old message while the load
    // runs.
    loading.value = true
    loadError.value = null
    try {
        val storefront = StorefrontApi()
        // The four fetches run one after another, and each result is stored as soon as it arrives.
        // If a later one fails, the lists already filled keep their new values, and the error
        // message shows for the rest.
        products.value = storefront.fetchProducts(50, "TITLE").map { it.toStoreProduct() }
        newestProducts.value = storefront.fetchProducts(10, "CREATED_AT", reverse = true).map { it.toStoreProduct() }
        ultraFridayProducts.value = storefront.fetchCollectionProductsByHandle(ULTRA_FRIDAY_HANDLE).map { it.toStoreProduct() }
        collections.value = storefront.fetchCollections(20)
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine still ends properly instead of being shown as
        // a load error.
        throw e
    } catch (e: Exception) {
        // A null exception message falls back to the fixed text, so loadError is never set to null
        // on failure.
        loadError.value = e.message ?: "تعذر تحميل المتجر"
    } finally {
        // finally clears the flag on success, failure and cancellation alike, so the progress bar
        // cannot stay stuck.
        loading.value = false
    }
}

/** Shows the product at once, then replaces it with its full details from the Storefront. */
internal fun openProduct(
    scope: CoroutineScope,
    selectedProduct: MutableState<StoreProduct?>,
    products: MutableState<List<StoreProduct>>,
    similarProducts: MutableState<List<StoreProduct>>,
    buyNowError: MutableState<String?>,
    productDetailsError: MutableState<String?>,
    productDetailsLoading: MutableState<Boolean>,
    product: StoreProduct,
) {
    // The tapped product shows at once, and older buy-now and detail errors are cleared so they
    // don't carry over to this product.
    selectedProduct.value = product
    buyNowError.value = null
    productDetailsError.value = null
    // Up to 8 other products from the loaded catalog act as similar items; the open product itself
    // is left out.
    similarProducts.value = products.value.filter { it.id != product.id }.take(8)
    scope.launch {
        productDetailsLoading.value = true
        try {
            // A null result becomes an error through error(), so a missing product takes the same
            // path as a failed fetch.
            val details = StorefrontApi().fetchProduct(product.handle) ?: error("المنتج غير متوفر")
            // The details replace the view only if the same product is still open. A slow answer
            // for a product the user already left cannot overwrite a newer selection.
            if (selectedProduct.value?.id == product.id) selectedProduct.value = details.toStoreProduct()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            productDetailsError.value = e.message ?: "تعذر تحميل تفاصيل المنتج"
        } finally {
            productDetailsLoading.value = false
        }
    }
}

internal fun toggleFavorite(preferences: SharedPreferences, favoriteProductIds: MutableState<Set<String>>, product: StoreProduct) {
    // A new set is built rather than the held one changed, so Compose sees a new value and the
    // stored set is replaced whole. For example, {a, b} toggled with b gives {a}.
    val ids = favoriteProductIds.value.let { if (product.id in it) it - product.id else it + product.id }
    favoriteProductIds.value = ids
    // apply writes in the background and does not report failure; the in-memory set has already
    // changed by this point.
    preferences.edit().putStringSet(FAVORITES_KEY, ids).apply()
}

internal fun navigateToTab(selectedTab: MutableState<Int>, navigationHistory: MutableState<List<Int>>, tab: Int) {
    // Returning for the same tab keeps the history free of entries that would make back do
    // nothing.
    if (tab == selectedTab.value) return
    // The tab being left is pushed, and the back handler later pops the last entry to return to
    // it.
    navigationHistory.value = navigationHistory.value + selectedTab.value
    selectedTab.value = tab
}

internal fun closeCollection(
    selectedCollectionTitle: MutableState<String?>,
    selectedCollectionProducts: MutableState<List<StoreProduct>>,
    collectionReturnTab: MutableState<Int?>,
    selectedTab: MutableState<Int>,
) {
    // The title is what marks a collection as open, so clearing it closes the view; the product
    // list is emptied with it.
    selectedCollectionTitle.value = null
    selectedCollectionProducts.value = emptyList()
    // If no return tab was recorded, the selected tab stays as it is. The saved tab is then
    // cleared so it cannot affect the next collection.
    collectionReturnTab.value?.let { selectedTab.value = it }
    collectionReturnTab.value = null
}

internal fun notifyWhenAvailable(context: Context, product: StoreProduct) {
    // Only a long toast is shown, naming the product; nothing is saved or sent here.
    Toast.makeText(context, "سنُعلمك عندما يتوفر ${product.title}", Toast.LENGTH_LONG).show()
}
