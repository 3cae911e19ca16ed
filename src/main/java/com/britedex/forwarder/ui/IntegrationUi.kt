/*
 * Supplies composable helpers that choose the UI language and draw an integration's icon.
 * currentLang reads the device's first configured locale, and Localized.text uses it to pick a
 * label. IntegrationIcon downloads the icon through the shared HTTP client and shows a home
 * placeholder until a bitmap arrives or when loading fails.
 */
package com.britedex.forwarder.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.britedex.forwarder.container
import com.britedex.forwarder.data.Integration
import com.britedex.forwarder.data.Localized
import com.britedex.forwarder.data.pick
import com.britedex.forwarder.ui.theme.BrandBlack
import com.britedex.forwarder.ui.theme.BrandOrange

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.Request

/** Текущий язык ИНТЕРФЕЙСА — по системной локали устройства. */
val currentLang: String
    /**
     * Falls back to "en" when the locale list yields no first entry.
     */
    @Composable get() = LocalConfiguration.current.locales[0]?.language ?: "en"

/** Подпись на текущем языке интерфейса. */
val Localized.text: String
    @Composable get() = pick(currentLang)

/**
 * Иконка интеграции, загружаемая с сервера; если иконки нет —
 * цветная плашка с домиком. [dimmed] — приглушённый вид для выключенной (disabled)
 * интеграции.
 */
@Composable
fun IntegrationIcon(
    integration: Integration?,
    size: Dp = 44.dp,
    dimmed: Boolean = false,
) {
    val container = LocalContext.current.container
    val url = integration?.iconUrl
    // Starts as null and restarts the download coroutine whenever url changes, so the placeholder
    // is shown until a bitmap is decoded.
    val bitmap by produceState<ImageBitmap?>(null, url) {
        value = if (url != null) {
            // The network call and the bitmap decoding both run off the main thread.
            withContext(Dispatchers.IO) {
                // Any thrown exception becomes null through getOrNull, so failures show the
                // placeholder.
                runCatching {
                    container.http.newCall(
                        Request.Builder().url(container.api.url(url)).build(),
                    ).execute().use { r ->
                        if (!r.isSuccessful) return@withContext null
                        // decodeStream yields null for data it cannot decode.
                        android.graphics.BitmapFactory.decodeStream(r.body.byteStream())?.asImageBitmap()
                    }
                }.getOrNull()
            }
        } else {
            null
        }
    }
    // The corner radius scales with size; at the default 44.dp it is 14.08.dp.
    val shape = RoundedCornerShape(size * 0.32f)
    val img = bitmap
    if (img != null) {
        Box(
            Modifier
                .size(size)
                .clip(shape)
                .background(MaterialTheme.colorScheme.surfaceContainerHigh),
            contentAlignment = Alignment.Center,
        ) {
            // The bitmap fills 70% of the tile (30.8.dp at 44.dp) and is drawn at alpha 0.45 when
            // dimmed.
            Image(
                bitmap = img,
                contentDescription = null,
                modifier = Modifier.size(size * 0.7f).clip(RoundedCornerShape(size * 0.18f)),
                contentScale = ContentScale.Crop,
                alpha = if (dimmed) 0.45f else 1f,
            )
        }
    } else {
        // The fallback tile is orange, or surfaceContainerHigh when dimmed.
        Box(
            Modifier.size(size).clip(shape).background(if (dimmed) MaterialTheme.colorScheme.surfaceContainerHigh else BrandOrange),
            contentAlignment = Alignment.Center,
        ) {
            // The glyph is half the tile size, 22.dp at the default.
            Icon(
                Icons.Rounded.Home,
                contentDescription = null,
                tint = if (dimmed) MaterialTheme.colorScheme.onSurfaceVariant else BrandBlack,
                modifier = Modifier.size(size * 0.5f),
            )
        }
    }
}
