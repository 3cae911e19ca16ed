/*
 * Shows a first-run walkthrough as a horizontal pager of four pages, with a top bar that can jump
 * ahead, a row of page dots and a main button below. One pager state is shared by the skip button,
 * the dots, the page content and the main button, so they all follow the same current page. The
 * button and the skip action scroll the pager from a remembered coroutine scope, because page
 * scrolling is a suspending animation. On the last page, where the interface language is chosen,
 * the button starts a permission request, and the result callback ends the walkthrough through
 * onFinish.
 */
package com.britedex.forwarder.ui.onboarding

import android.Manifest
import android.content.Context
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.britedex.forwarder.R
import com.britedex.forwarder.i18n.AppLanguage
import com.britedex.forwarder.i18n.Languages
import com.britedex.forwarder.ui.components.BrandButton
import com.britedex.forwarder.ui.components.ChoiceRow
import com.britedex.forwarder.ui.components.LanguageName
import com.britedex.forwarder.ui.components.LightSystemBarIcons
import com.britedex.forwarder.ui.components.Wordmark
import com.britedex.forwarder.ui.components.displayedLanguage
import com.britedex.forwarder.ui.theme.brandBlack
import com.britedex.forwarder.ui.theme.brandOrange
import kotlinx.coroutines.launch

/**
 * Sets the pager's page count, the number of dots, the skip target and the last-page test. Page
 * indexes above 2 fall into the else branch, so they all show the language page.
 */
private const val PAGES = 4

internal val Muted = Color(0xFFA3A3A3)
internal val White = Color.White

/** First-run walkthrough: four pages, then a permission request before finishing. */
@Composable
fun OnboardingScreen(onFinish: () -> Unit) {
    val pager = rememberPagerState(pageCount = { PAGES })
    val scope = rememberCoroutineScope()
    // The callback ignores the map of grants it receives, so onFinish runs once the system dialog
    // returns, whether or not the user grants anything.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { onFinish() }

    LightSystemBarIcons()

    Column(Modifier.fillMaxSize().background(brandBlack).statusBarsPadding().navigationBarsPadding()) {
        Row(
            modifier = Modifier.fillMaxWidth().height(48.dp).padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Takes up all the free width, which pushes the skip button to the right edge; the row
            // keeps its fixed 48dp height even when it is empty, so the pager does not move when
            // skip appears.
            Spacer(Modifier.weight(1f))
            // Skip shows only on the middle pages, 1 and 2: the first page has nothing to skip
            // yet, and the last page is the destination.
            if (pager.currentPage in 1..2) {
                // Skip goes to index 3, the language page, and does not finish, so the permission
                // request is still reached through the main button.
                TextButton(onClick = { scope.launch { pager.animateScrollToPage(PAGES - 1) } }) {
                    Text(stringResource(R.string.onb_skip), color = Muted)
                }
            }
        }

        // The weight gives the pager all the height left between the top bar and the bottom row.
        HorizontalPager(state = pager, modifier = Modifier.weight(1f)) { page ->
            when (page) {
                0 -> Page(
                    visual = { Wordmark(portrait = true, modifier = Modifier.fillMaxWidth(0.7f)) },
                    title = stringResource(R.string.onb1_title),
                    body = stringResource(R.string.onb1_body),
                )
                1 -> Page(
                    visual = { ChannelCloud() },
                    title = stringResource(R.string.onb2_title),
                    body = stringResource(R.string.onb2_body),
                )
                2 -> Page(
                    visual = ComposableSingletonsOnboardingScreen.lockVisual,
                    title = stringResource(R.string.onb3_title),
                    body = null,
                    extra = ComposableSingletonsOnboardingScreen.promises,
                )
                else -> LanguagePage()
            }
        }

        // Page dots and the main action.
        Row(
            modifier = Modifier.fillMaxWidth().padding(24.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Draws one dot per page; the active dot grows from 8dp to 24dp wide and turns
                // brand orange, and both changes are animated.
                repeat(PAGES) { i ->
                    val active = pager.currentPage == i
                    val width by animateDpAsState(if (active) 24.dp else 8.dp, label = "dot")
                    val color by animateColorAsState(if (active) brandOrange else Color(0xFF3A3A3A), label = "dotColor")
                    Box(
                        Modifier.height(8.dp).width(width).clip(CircleShape)
                            .background(color),
                    )
                }
            }
            // On pages 0 to 2 the button only moves ahead one page; only on page 3 does it start
            // the permission request.
            if (pager.currentPage < PAGES - 1) {
                BrandButton(text = stringResource(R.string.onb_next), onClick = { scope.launch { pager.animateScrollToPage(pager.currentPage + 1) } })
            } else {
                BrandButton(
                    text = stringResource(R.string.onb_allow_start),
                    onClick = {
                        val perms = buildList {
                            add(Manifest.permission.RECEIVE_SMS)
                            // The notification permission is requested at runtime only from API 33
                            // (Tiramisu) on; on older devices the list holds just RECEIVE_SMS.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) add(Manifest.permission.POST_NOTIFICATIONS)
                        }
                        permissionLauncher.launch(perms.toTypedArray())
                    },
                )
            }
        }
    }
}

/** Language page: choose the interface language. */
@Composable
internal fun LanguagePage() {
    val context = LocalContext.current
    // Compared with each row below to decide which row is marked as selected.
    val current = displayedLanguage()
    Page(
        visual = ComposableSingletonsOnboardingScreen.checkVisual,
        title = stringResource(R.string.onb_lang_title),
        body = null,
        extra = {
            Column(modifier = Modifier.selectableGroup()) {
                // Only these three languages are offered, always in this order.
                listOf(AppLanguage.ENGLISH, AppLanguage.FRENCH, AppLanguage.PERSIAN).forEach { language ->
                    val selected = language == current
                    // Tapping the row that is already selected does nothing; any other row passes
                    // the context and that language to Languages.set.
                    ChoiceRow(selected = selected, onClick = { if (language != current) Languages.set(context, language) }, unselectedColor = Muted) {
                        LanguageName(language, White)
                    }
                }
            }
            Spacer(Modifier.height(8.dp))
            Text(stringResource(R.string.onb_lang_body), color = Muted, style = MaterialTheme.typography.bodyMedium)
        },
    )
}

/**
 * Lays out a page, centred vertically, as the visual, a title and then an optional body, with
 * extra content last. When body is null, as on the language page, the 16dp spacer still stays
 * under the title, and extra then follows directly after it.
 */
@Composable
internal fun Page(visual: @Composable () -> Unit, title: String, body: String?, extra: @Composable () -> Unit = {}) {
    Column(Modifier.fillMaxSize().padding(horizontal = 28.dp), verticalArrangement = Arrangement.Center) {
        visual()
        Spacer(Modifier.height(36.dp))
        Text(title, color = White, style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(16.dp))
        if (body != null) {
            Text(body, color = Muted, style = MaterialTheme.typography.bodyLarge)
        }
        extra()
    }
}

/**
 * Draws one row: a 20dp orange icon, then muted text 12dp to its right, with 14dp above the row.
 * The icon has no content description, so accessibility services treat it as decorative.
 */
@Composable
internal fun Promise(
    icon: ImageVector,
    text: String,
) {
    Row(Modifier.padding(top = 14.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = brandOrange)
        Spacer(Modifier.width(12.dp))
        Text(text, color = Muted, style = MaterialTheme.typography.bodyLarge, textAlign = TextAlign.Start)
    }
}

/** Channel chips in a wrapping grid. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ChannelCloud() {
    // Draws a chip for every channel type, in the order the entries are declared, and wraps them
    // onto new lines as the width requires, with 10dp gaps both across and down.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        content = ComposableSingletonsOnboardingScreen.channelChips,
    )
}
