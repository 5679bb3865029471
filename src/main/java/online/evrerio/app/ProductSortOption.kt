package online.evrerio.app

/**
 * Private to this file. Each label is the Arabic text shown for that order.
 */
private enum class ProductSortOption(val label: String) {
    NAME_ASC("الاسم من أ-ي"),
    NAME_DESC("الاسم من ي-أ"),
    PRICE_ASC("السعر من الأقل للأعلى"),
    PRICE_DESC("السعر من الأعلى للأقل")
}
