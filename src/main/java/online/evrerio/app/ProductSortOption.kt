package online.evrerio.app

/**
 * Each label is the Arabic text shown for that order.
 */
internal enum class ProductSortOption(val label: String) {
    NAME_ASC("الاسم من أ-ي"),
    NAME_DESC("الاسم من ي-أ"),
    PRICE_ASC("السعر من الأقل للأعلى"),
    PRICE_DESC("السعر من الأعلى للأقل")
}
