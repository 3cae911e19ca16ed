/*
 * Shared Compose building blocks for the app's screens: a rounded card frame, two pill buttons,
 * headers for pushed screens and tabs, section labels, brand marks, a text field, a channel tile,
 * plan and Premium chips, a status dot, and two string helpers. Colours come from MaterialTheme
 * except the brand orange and black, which mark the main actions, selection and Premium. The two
 * headers apply the status-bar inset themselves, so a screen places them at the very top. Wordmark
 * builds on Logo. Each extension helper delegates to its top-level twin and carries its own JVM
 * name so that both can exist.
 */
package com.britedex.forwarder.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.britedex.forwarder.R
import com.britedex.forwarder.data.ChannelType
import com.britedex.forwarder.ui.icon
import com.britedex.forwarder.ui.theme.BrandBlack
import com.britedex.forwarder.ui.theme.BrandOrange
import java.text.NumberFormat

/**
 * A rounded card, clickable when [onClick] is given. [color] fills it in place of the surface
 * colour; a [selected] card has a brand-coloured outline.
 */
@Composable
fun AppCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    color: Color = Color.Unspecified,
    selected: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    // One shape serves the clip and the border, so the fill, the outline and the click ripple all
    // follow the same 20dp corners.
    val shape = RoundedCornerShape(20.dp)
    // The modifier order matters: the clip comes first, so the background and the ripple of
    // clickable are cut to the rounded shape. Color.Unspecified is the "no colour given" value
    // that falls back to the surface colour. A selected card gets a 2dp orange outline instead of
    // the 1dp outlineVariant one. When onClick is null, no clickable is added, so the card has no
    // ripple and no click handling.
    Column(
        modifier
            .clip(shape)
            .background(if (color == Color.Unspecified) MaterialTheme.colorScheme.surface else color)
            .border(
                if (selected) 2.dp else 1.dp,
                if (selected) BrandOrange else MaterialTheme.colorScheme.outlineVariant,
                shape,
            )
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
        content = content,
    )
}

/** The main action: an orange pill with an optional leading [icon]. */
@Composable
fun BrandButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
) {
    // heightIn sets only a minimum, so the button is at least 52dp tall but can grow with larger
    // text. The orange container with black content is the brand's main-action look.
    Button(
        onClick = onClick,
        modifier = modifier.heightIn(min = 52.dp),
        shape = CircleShape,
        colors = ButtonDefaults.buttonColors(containerColor = BrandOrange, contentColor = BrandBlack),
    ) {
        // With no icon, the button holds only the text, with no gap before it.
        if (icon != null) {
            // The icon has no content description because the text beside it already labels the
            // button.
            Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp))
            Spacer(Modifier.width(8.dp))
        }
        // SemiBold is applied on top of labelLarge, so only the weight differs from the theme's
        // label style.
        Text(text, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
    }
}

/** A secondary action: an outlined pill. */
@Composable
fun GhostButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The 48dp minimum keeps this secondary pill a little shorter than BrandButton's 52dp.
    OutlinedButton(onClick = onClick, modifier = modifier.heightIn(min = 48.dp), shape = CircleShape) {
        Text(text, style = MaterialTheme.typography.labelLarge)
    }
}

/** The header of a pushed screen: a back arrow that calls [onClose], the title and [actions]. */
@Composable
fun BackHeader(
    title: String,
    onClose: () -> Unit,
    actions: @Composable RowScope.() -> Unit = ComposableSingletonsComponents.noBackHeaderActions,
) {
    // statusBarsPadding keeps the row below the status-bar inset, so the back arrow is never drawn
    // under it.
    Row(
        Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 8.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onClose, content = ComposableSingletonsComponents.backArrowIcon)
        // weight(1f) gives the title all the width the arrow and the actions leave. The single
        // line with an ellipsis keeps a long title from pushing the actions off the row.
        Text(
            title,
            Modifier.weight(1f),
            style = MaterialTheme.typography.titleLarge,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The actions come last, so they always sit at the end of the row after the weighted
        // title.
        actions()
    }
}

/** The header of a tab: its title, an optional [subtitle] and [actions] at the end. */
@Composable
fun TabHeader(
    title: String,
    subtitle: String? = null,
    actions: @Composable RowScope.() -> Unit = ComposableSingletonsComponents.noTabHeaderActions,
) {
    // Like BackHeader, the row adds the status-bar inset before its own padding. The start padding
    // is 20dp and the end padding 12dp.
    Row(
        Modifier.fillMaxWidth().statusBarsPadding().padding(start = 20.dp, end = 12.dp, top = 16.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weighted column takes the free width, which pushes the actions to the end.
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.headlineMedium)
            // Only a null subtitle is left out. An empty string still adds a Text line.
            if (subtitle != null) {
                Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            }
        }
        actions()
    }
}

/** A small heading over a group of rows, with optional [trailing] content at the end. */
@Composable
fun SectionLabel(
    text: String,
    modifier: Modifier = Modifier,
    trailing: @Composable RowScope.() -> Unit = ComposableSingletonsComponents.noSectionLabelTrailing,
) {
    // fillMaxWidth is added to the caller's modifier, so the label always spans the row and the
    // trailing content ends up at its end.
    Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(
            text,
            Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelLarge,
        )
        trailing()
    }
}

/** The brand mark. */
@Composable
fun Logo(size: Dp) {
    // The drawable follows the system dark setting, not the app theme's colours. The image is
    // decorative, so it has no content description.
    Image(
        painterResource(if (isSystemInDarkTheme()) R.drawable.logo_mark_on_dark else R.drawable.logo_mark),
        contentDescription = null,
        modifier = Modifier.size(size),
    )
}

/**
 * The brand's name beside its mark, or, [portrait], large and under it on the black onboarding
 * pages.
 */
@Composable
fun Wordmark(portrait: Boolean = false, modifier: Modifier = Modifier) {
    // portrait forces the on-dark look even in a light system theme, because those pages are
    // black.
    val onDark = portrait || isSystemInDarkTheme()
    // The name, an image and a text, is built once and used by both layouts. In portrait it goes
    // straight into the outer column. In the row it is wrapped in its own column, so the image
    // sits above the text.
    val name: @Composable () -> Unit = {
        Image(
            painterResource(if (onDark) R.drawable.logo_britedex_on_dark else R.drawable.logo_britedex),
            contentDescription = null,
            modifier = Modifier.height(if (portrait) 28.dp else 16.dp),
        )
        Text(
            stringResource(R.string.brand_forwarder),
            color = if (onDark) Color.White else BrandBlack,
            style = if (portrait) MaterialTheme.typography.titleLarge else MaterialTheme.typography.labelMedium,
        )
    }
    if (portrait) {
        Column(modifier) {
            // Portrait always draws the on-dark mark at 96dp, not Logo, because Logo would follow
            // the system theme and could pick the light variant on the black page.
            Image(painterResource(R.drawable.logo_mark_on_dark), contentDescription = null, modifier = Modifier.size(96.dp))
            Spacer(Modifier.height(20.dp))
            name()
        }
    } else {
        Row(modifier, verticalAlignment = Alignment.CenterVertically) {
            // Outside portrait, onDark equals the system dark setting, so Logo's choice of
            // drawable matches the name's.
            Logo(32.dp)
            Spacer(Modifier.width(10.dp))
            Column { name() }
        }
    }
}

/** A single-line text field with its [label], an optional [placeholder] and an [error] under it. */
@Composable
fun AppTextField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    error: String? = null,
) {
    // The field always fills the width. A null placeholder becomes a null slot rather than an
    // empty Text. A non-null error both turns the field red and appears under it as supporting
    // text. When focused, the border and label use the brand orange.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        label = { Text(label) },
        placeholder = placeholder?.let { { Text(it) } },
        isError = error != null,
        supportingText = error?.let { { Text(it) } },
        singleLine = true,
        shape = RoundedCornerShape(14.dp),
        colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = BrandOrange, focusedLabelColor = BrandOrange),
    )
}

/** A channel's icon on a tile; greyed when [disabled]. */
@Composable
fun ChannelBadge(channel: ChannelType, size: Dp = 44.dp, disabled: Boolean = false) {
    // The corners scale with the tile: at the default 44dp the radius is 44 × 0.3 = 13.2dp. A
    // disabled tile uses surfaceVariant in place of orange.
    Box(
        Modifier
            .size(size)
            .clip(RoundedCornerShape(size * 0.3f))
            .background(if (disabled) MaterialTheme.colorScheme.surfaceVariant else BrandOrange),
        contentAlignment = Alignment.Center,
    ) {
        // The icon is half the tile, for example 22dp on a 44dp tile, and is centred by the Box.
        Icon(
            channel.icon,
            contentDescription = null,
            modifier = Modifier.size(size * 0.5f),
            tint = if (disabled) MaterialTheme.colorScheme.onSurfaceVariant else BrandBlack,
        )
    }
}

/** The plan in the header: a call to go premium for a free user. */
@Composable
fun PlanChip(premium: Boolean, onClick: () -> Unit) {
    // A premium user sees a neutral chip and a free user an orange call to action, and both are
    // clickable. The clip comes before clickable, so the ripple is rounded. The padding comes
    // after it, so the padded area also reacts to taps.
    Text(
        stringResource(if (premium) R.string.plan_chip_premium else R.string.plan_chip_go),
        modifier = Modifier
            .clip(CircleShape)
            .background(if (premium) MaterialTheme.colorScheme.surfaceVariant else BrandOrange)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        color = if (premium) MaterialTheme.colorScheme.onSurface else BrandBlack,
        style = MaterialTheme.typography.labelLarge,
    )
}

/** A coloured dot before a status [text]. */
@Composable
fun StatusDot(color: Color, text: String, textColor: Color) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The 8dp dot is a clipped Box with the given colour as its background.
        Box(Modifier.size(8.dp).clip(CircleShape).background(color))
        Spacer(Modifier.width(8.dp))
        Text(text, color = textColor, style = MaterialTheme.typography.labelLarge)
    }
}

/** Marks what needs Premium. */
@Composable
fun ProTag(modifier: Modifier = Modifier) {
    // The padding comes after the orange background, so the fill covers the padding around the
    // text.
    Text(
        stringResource(R.string.pro_tag),
        modifier = modifier.clip(RoundedCornerShape(6.dp)).background(BrandOrange).padding(horizontal = 6.dp, vertical = 2.dp),
        color = BrandBlack,
        style = MaterialTheme.typography.labelSmall,
        fontWeight = FontWeight.Bold,
    )
}

/** [text] kept left to right inside right-to-left text: numbers, addresses, codes. */
fun ltr(text: String): String = "\u2066$text\u2069"

/**
 * The top-level ltr(String) and this extension would both be a static method ltr taking one String
 * on the JVM, so they would clash; the annotation renames the extension. The extension wraps the
 * text in U+2066 LEFT-TO-RIGHT ISOLATE and U+2069 POP DIRECTIONAL ISOLATE and leaves the text
 * itself unchanged.
 */
@JvmName("ltrOf")
fun String.ltr(): String = ltr(this)

/** [n] in the digits of the current language (Persian digits in Persian). */
@Composable
fun localizedNumber(n: Int): String = NumberFormat.getIntegerInstance(LocalConfiguration.current.locales[0]).format(n)

/**
 * The JVM name keeps this extension apart from localizedNumber(Int). The number is formatted for
 * the configuration's first locale, and the integer format groups digits, so 1234 becomes "1,234"
 * in an English locale.
 */
@JvmName("localizedNumberOf")
@Composable
fun Int.localizedNumber(): String = localizedNumber(this)
