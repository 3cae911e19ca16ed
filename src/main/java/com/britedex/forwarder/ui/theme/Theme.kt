package com.britedex.forwarder.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.britedex.forwarder.R

val BrandBlack = Color(0xFF0E0E0E)
val BrandOrange = Color(0xFFFF7A1A)
/** A light orange for notes and banners, under black text. */
val BrandOrangeSoft = Color(0xFFFFE3CC)
/** Dark greys for tiles and tracks on the black brand surfaces. */
val Ink2 = Color(0xFF262626)
val Ink3 = Color(0xFF333333)
val Success = Color(0xFF2EB872)
val Danger = Color(0xFFE5484D)

/** The Persian typeface. */
val estedad = FontFamily(
    Font(R.font.estedad_regular, FontWeight.Normal),
    Font(R.font.estedad_medium, FontWeight.Medium),
    Font(R.font.estedad_semibold, FontWeight.SemiBold),
    Font(R.font.estedad_bold, FontWeight.Bold),
    Font(R.font.estedad_extrabold, FontWeight.ExtraBold),
    Font(R.font.estedad_black, FontWeight.Black),
)

private val LightColors = lightColorScheme(
    primary = BrandOrange,
    onPrimary = BrandBlack,
    secondary = BrandBlack,
    onSecondary = Color.White,
    background = Color(0xFFF6F5F3),
    onBackground = BrandBlack,
    surface = Color.White,
    onSurface = BrandBlack,
    surfaceVariant = Color(0xFFEDEBE8),
    onSurfaceVariant = Color(0xFF6B6B6B),
    outlineVariant = Color(0xFFE3E0DC),
    error = Danger,
)

private val DarkColors = darkColorScheme(
    primary = BrandOrange,
    onPrimary = BrandBlack,
    secondary = Color.White,
    onSecondary = BrandBlack,
    background = BrandBlack,
    onBackground = Color.White,
    surface = Color(0xFF1A1A1A),
    onSurface = Color.White,
    surfaceVariant = Ink2,
    onSurfaceVariant = Color(0xFFA3A3A3),
    outlineVariant = Color(0xFF2E2E2E),
    error = Danger,
)

/**
 * The app's Material 3 theme, light or dark. [ThemeModes] applies the user's choice through
 * AppCompat's night mode, which is what the configuration, and so isSystemInDarkTheme, reports.
 */
@Composable
fun BriteDexTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = if (isSystemInDarkTheme()) DarkColors else LightColors, content = content)
}
