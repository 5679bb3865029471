package online.evrerio.app

/**
 * Each label is the Arabic text shown for that mode.
 */
internal enum class CatalogDisplayMode(val label: String) { GRID("شبكي"), LIST("قائمة") }
