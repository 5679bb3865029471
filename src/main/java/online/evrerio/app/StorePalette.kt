/*
 * Keeps one fixed colour set for light mode and one for dark, and hands out whichever matches the
 * system's night-mode setting. Composables read either the whole palette or the card, text and
 * muted shortcuts.
 */
package online.evrerio.app

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

/**
 * The screen's colours; storePalette() picks the light or dark one after the system's night mode.
 */
internal data class StorePalette(
    val background: Color,
    val card: Color,
    val text: Color,
    val muted: Color,
    val border: Color,
    val isDark: Boolean
)

private val LightPalette = StorePalette(Color(0xFFF6F4F0), Color.White, Color(0xFF1C1B1F), Color(0xFF6E6A64), Color(0xFFE2DED8), false)
private val DarkPalette = StorePalette(Color(0xFF121212), Color(0xFF1E1E1E), Color(0xFFF2F0EC), Color(0xFFA9A49C), Color(0xFF3A3733), true)

@Composable
@ReadOnlyComposable
internal fun storePalette() = if (isSystemInDarkTheme()) DarkPalette else LightPalette

/**
 * These getters can only be read from composable code. Each read looks up the palette again, so
 * the colour follows a night-mode change on the next recomposition.
 */
internal val ultraCard: Color @Composable @ReadOnlyComposable get() = storePalette().card
internal val ultraText: Color @Composable @ReadOnlyComposable get() = storePalette().text
internal val ultraMuted: Color @Composable @ReadOnlyComposable get() = storePalette().muted
