/*
 * Shows the Premium screen: a comparison of the free plan and Premium, the offers from the billing
 * holder in the app container, and actions to buy, restore or redeem. The screen connects billing
 * once when it enters composition, collects the offers and one pending message, and shows each
 * message in a snackbar before clearing it. The highlighted offer is the user's tap or, until
 * there is one, the first offer. Buying hands that offer and the hosting Activity to billing.
 * Private helpers draw the comparison table and each offer card, and the card works out the
 * monthly price of a yearly plan.
 */
package com.britedex.forwarder.ui.premium

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.britedex.forwarder.R
import com.britedex.forwarder.analytics.Analytics
import com.britedex.forwarder.billing.PlanOffer
import com.britedex.forwarder.container
import com.britedex.forwarder.data.ChannelType
import com.britedex.forwarder.ui.components.AppCard
import com.britedex.forwarder.ui.components.BackHeader
import com.britedex.forwarder.ui.components.BrandButton
import com.britedex.forwarder.ui.components.Logo
import com.britedex.forwarder.ui.theme.BrandBlack
import com.britedex.forwarder.ui.theme.BrandOrange
import java.text.NumberFormat
import java.util.Currency

/**
 * The plans: what Premium adds, the offers that Google Play returns (yearly first), and the way to
 * buy, restore or redeem. Prices are only ever Play's own.
 */
@Composable
fun PremiumScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val billing = context.container.billing
    // The initial false means that, until settings emit, even a premium user sees the free title.
    val premium by context.container.settings.isPremium.collectAsState(initial = false)
    // The offers come from a StateFlow, so no initial value is needed.
    val offers by billing.offers.collectAsState()
    val message by billing.message.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    // The user's explicit pick. It stays null until an offer card is tapped.
    var chosen by remember { mutableStateOf<PlanOffer?>(null) }
    // The offer falls back to the first one, so the button has an offer before any tap. For
    // example, with [yearly, monthly] and no tap, the yearly card is highlighted and that is what
    // the button buys.
    val selected = chosen ?: offers.firstOrNull()

    // The Unit key runs connect once per entry into composition, not on every recomposition.
    LaunchedEffect(Unit) { billing.connect() }
    // The effect is keyed on the message. showSnackbar suspends until the snackbar is dismissed or
    // times out, so clearMessage runs only after the message has been shown. If a new message
    // arrives meanwhile, the effect restarts and the current one is cancelled.
    LaunchedEffect(message) {
        message?.let {
            snackbar.showSnackbar(it)
            billing.clearMessage()
        }
    }

    // The Box lets the snackbar host lie over the bottom of the scrolling content.
    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        Column(Modifier.fillMaxSize()) {
            // The header has an empty title. The logo and the headline below take that role.
            BackHeader("", onBack)
            // weight(1f) gives the scrolling column the height left under the header. The content
            // is centred horizontally and spaced 12dp apart.
            Column(
                Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp)
                    .navigationBarsPadding(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Logo(64.dp)
                // The headline changes once the user is premium. The rest of the page stays the
                // same.
                Text(
                    stringResource(if (premium) R.string.premium_title_on else R.string.premium_title),
                    style = MaterialTheme.typography.headlineMedium,
                    textAlign = TextAlign.Center,
                )
                Text(
                    stringResource(R.string.premium_subtitle),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center,
                )
                // The comparison shows whether or not the user is premium.
                Comparison()

                // An empty offer list always shows the spinner and loading text. No other state
                // tells loading apart from "no offers", so the spinner stays if none arrive.
                if (offers.isEmpty()) {
                    CircularProgressIndicator(color = BrandOrange)
                    Text(stringResource(R.string.premium_loading), color = MaterialTheme.colorScheme.onSurfaceVariant)
                } else {
                    // The highlight is decided by equality with selected. A tap only records the
                    // pick and does not buy.
                    offers.forEach { offer -> OfferCard(offer, offer == selected) { chosen = offer } }
                    // The comparison with true is needed because selected is nullable. Offers with
                    // a trial change both this note and the button label.
                    if (selected?.hasFreeTrial == true) {
                        Text(stringResource(R.string.premium_trial_included), style = MaterialTheme.typography.bodySmall)
                    }
                    // The tap buys only when the context is an Activity and an offer is selected.
                    // Otherwise it does nothing.
                    BrandButton(
                        stringResource(if (selected?.hasFreeTrial == true) R.string.premium_start_trial else R.string.premium_continue),
                        { (context as? Activity)?.let { activity -> selected?.let { billing.buy(activity, it) } } },
                        Modifier.fillMaxWidth(),
                    )
                }
                // Restore is offered whether or not the user is premium.
                TextButton(onClick = { billing.restore() }) { Text(stringResource(R.string.account_restore)) }
                // The redeem tap is logged before the browser or Play opens. runCatching swallows
                // a failed startActivity, for example when nothing handles the view intent, so the
                // tap then does nothing. FLAG_ACTIVITY_NEW_TASK lets the intent start from a
                // non-Activity context.
                TextButton(onClick = {
                    Analytics.redeemCode()
                    runCatching {
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(REDEEM_URL)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }
                }) { Text(stringResource(R.string.premium_redeem)) }
                Text(
                    stringResource(R.string.premium_pay_note),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(24.dp))
            }
        }
        // navigationBarsPadding keeps snackbars above the navigation bar.
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter).navigationBarsPadding())
    }
}

/** What the free plan and Premium give, row by row. */
@Composable
private fun Comparison() {
    // The word is resolved once and used for two rows.
    val unlimited = stringResource(R.string.premium_unlimited)
    // Each row is (label resource, free value, Premium value). "1" and "10" are fixed text here
    // and not read from any limit. The destinations row is counted from ChannelType: for example,
    // 8 entries with 3 marked premium show "5" for free and the "all 8" string for Premium.
    val rows = listOf(
        Triple(R.string.premium_row_forwards, "1", unlimited),
        Triple(R.string.premium_row_messages, "10", unlimited),
        Triple(
            R.string.premium_row_destinations,
            ChannelType.entries.count { !it.premium }.toString(),
            stringResource(R.string.premium_all_n, ChannelType.entries.size),
        ),
        Triple(R.string.premium_row_intl, "—", "✓"),
        Triple(R.string.premium_row_emails, stringResource(R.string.premium_apps_free), stringResource(R.string.premium_apps_all)),
    )
    // The table sits inside a full-width, non-clickable card.
    AppCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The header row uses a weight-2 spacer so that the Free and Premium headings line up
            // with the value columns below.
            Row {
                Spacer(Modifier.weight(2f))
                Text(stringResource(R.string.premium_col_free), Modifier.weight(1f), style = MaterialTheme.typography.labelMedium)
                Text(stringResource(R.string.premium_col_premium), Modifier.weight(1f), color = BrandOrange, style = MaterialTheme.typography.labelMedium)
            }
            // A divider comes before every row, including the first, which separates the rows from
            // the heading row.
            rows.forEach { (label, free, paid) ->
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                // The weights of 2, 1 and 1 give the label half the width and each value a
                // quarter, matching the header.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(label), Modifier.weight(2f), style = MaterialTheme.typography.bodyMedium)
                    // Free values are muted and Premium values use the default colour, so Premium
                    // stands out.
                    Text(free, Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                    Text(paid, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
    }
}

/** One plan: the yearly one with its price per month and the best-value tag, or the monthly one. */
@Composable
private fun OfferCard(offer: PlanOffer, selected: Boolean, onSelect: () -> Unit) {
    // The period is read as an ISO 8601 duration such as "P1Y" or "P1M". Any period without "Y" is
    // treated as monthly.
    val yearly = offer.period.contains("Y")
    // Tapping the card selects it and does not buy. The selected card gets AppCard's orange
    // outline.
    AppCard(Modifier.fillMaxWidth(), onClick = onSelect, selected = selected) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(stringResource(if (yearly) R.string.premium_yearly else R.string.premium_monthly), style = MaterialTheme.typography.titleMedium)
                // For a yearly plan, perMonth divides priceMicros by 12 and then by 1,000,000, and
                // formats the result with a currency format for the default locale, using the
                // offer's currency code. For example, 59,990,000 micros gives 4.999…, which shows
                // as 5.00 in a two-digit currency. offer.currency must be a code that
                // java.util.Currency knows.
                Text(
                    if (yearly) stringResource(R.string.premium_per_month_n, perMonth(offer)) else stringResource(R.string.premium_per_month),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Alignment.End follows the layout direction, so the price column hugs the trailing
            // edge in right-to-left languages too.
            Column(horizontalAlignment = Alignment.End) {
                if (yearly) {
                    Text(
                        stringResource(R.string.premium_best_value),
                        Modifier.background(BrandOrange, MaterialTheme.shapes.small).padding(horizontal = 6.dp, vertical = 2.dp),
                        color = BrandBlack,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                // The price is Play's formatted string, shown unchanged.
                Text(offer.price, style = MaterialTheme.typography.titleMedium)
                // Only yearly prices get a "per year" line. Monthly plans say "per month" in the
                // left column.
                if (yearly) Text(stringResource(R.string.premium_per_year), style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/** A yearly price spread over twelve months, in the offer's currency. */
private fun perMonth(offer: PlanOffer): String =
    NumberFormat.getCurrencyInstance().apply { currency = Currency.getInstance(offer.currency) }
        .format(offer.priceMicros / 12 / 1_000_000.0)

/** Google Play's page for redeeming a promotion code. */
private const val REDEEM_URL = "https://play.google.com/redeem"
