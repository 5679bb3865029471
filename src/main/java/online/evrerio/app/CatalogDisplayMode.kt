package online.evrerio.app

/**
 * Private to this file. Each label is the Arabic text shown for that mode.
 */
private enum class CatalogDisplayMode(val label: String) { GRID("شبكي"), LIST("قائمة") }
