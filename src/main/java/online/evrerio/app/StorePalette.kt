package online.evrerio.app

import androidx.compose.ui.graphics.Color

/**
 * File-private, so only code in this file can build a palette.
 */
private data class StorePalette(
    val background: Color,
    val card: Color,
    val text: Color,
    val muted: Color,
    val border: Color,
    val isDark: Boolean
)
