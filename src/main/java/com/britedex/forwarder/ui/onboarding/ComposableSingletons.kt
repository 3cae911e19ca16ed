/*
 * Keeps the onboarding screen's composable content as lambdas in one object, so each caller passes
 * the same lambda instance instead of building a new one on every call. The pager calls
 * pageContent with a page index. That index picks either the language page or a Page built from
 * one of the visual lambdas, a title and a body string. The last page passes null for the body and
 * supplies promises as extra content. channelChips fills a flow row with one chip per channel
 * type.
 */
package com.britedex.forwarder.ui.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.CloudOff
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.Shield
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.britedex.forwarder.R
import com.britedex.forwarder.data.ChannelType
import com.britedex.forwarder.ui.components.ChannelBadge
import com.britedex.forwarder.ui.components.Logo
import com.britedex.forwarder.ui.shortLabel
import com.britedex.forwarder.ui.theme.brandOrange
import com.britedex.forwarder.ui.theme.ink2

/** Shared composable lambdas used by the onboarding screen. */
@OptIn(ExperimentalLayoutApi::class)
internal object ComposableSingletonsOnboardingScreen {
  /**
   * Has a RowScope receiver, so it can only be passed where row content is expected.
   */
  internal val skipLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.onb_skip), color = Muted)
  }

  internal val logoVisual: @Composable () -> Unit = {
    Logo(120.dp)
  }

  internal val channelCloudVisual: @Composable () -> Unit = {
    ChannelCloud()
  }

  /**
   * Draws a 120 dp rounded square in ink2 with a 56 dp lock icon centred on it. The icon's null
   * content description marks it as decorative for accessibility services.
   */
  internal val lockVisual: @Composable () -> Unit = {
    Box(
        modifier = Modifier.size(120.dp).clip(RoundedCornerShape(36.dp)).background(ink2),
        contentAlignment = Alignment.Center,
    ) {
      Icon(Icons.Rounded.Lock, contentDescription = null, modifier = Modifier.size(56.dp), tint = brandOrange)
    }
  }

  /**
   * Emits the two promise rows one after another with no container of its own, so the caller's
   * layout decides how they stack.
   */
  internal val promises: @Composable () -> Unit = {
    Promise(Icons.Rounded.CloudOff, stringResource(R.string.onb_promise_1))
    Promise(Icons.Rounded.Shield, stringResource(R.string.onb_promise_2))
  }

  /**
   * Index 0 gives the language choice, 1 the logo page and 2 the channel cloud page. Every other
   * index, for example 3 or anything larger, falls to the else branch and shows the lock page with
   * promises.
   */
  internal val pageContent: @Composable PagerScope.(Int) -> Unit = { page ->
    when (page) {
      0 -> LanguagePage()

      1 -> Page(logoVisual, stringResource(R.string.onb1_title),
          stringResource(R.string.onb1_body))

      2 -> Page(channelCloudVisual, stringResource(R.string.onb2_title),
          stringResource(R.string.onb2_body))

      else -> Page(lockVisual, stringResource(R.string.onb3_title), null,
          promises)
    }
  }

  /**
   * Uses the same frame as lockVisual with a check-circle icon, so a size or shape change made to
   * one box needs the same change in the other to keep them matching.
   */
  internal val checkVisual: @Composable () -> Unit = {
    Box(
        modifier = Modifier.size(120.dp).clip(RoundedCornerShape(36.dp)).background(ink2),
        contentAlignment = Alignment.Center,
    ) {
      Icon(Icons.Rounded.CheckCircle, contentDescription = null, modifier = Modifier.size(56.dp), tint = brandOrange)
    }
  }

  internal val emptyContent: @Composable () -> Unit = {
  }

  internal val channelChips: @Composable FlowRowScope.() -> Unit = {
    // One pill-shaped chip per channel type: badge followed by its short label.
    for (type in ChannelType.entries) {
      Row(
          modifier = Modifier.clip(CircleShape).background(ink2)
              .padding(start = 4.dp, top = 4.dp, end = 12.dp, bottom = 4.dp),
          verticalAlignment = Alignment.CenterVertically,
      ) {
        ChannelBadge(type, 28.dp)
        Spacer(Modifier.width(6.dp))
        // SMS and international SMS read their chip text from string resources. Every other type
        // falls back to its shortLabel.
        val label = when (type) {
          ChannelType.SMS -> stringResource(R.string.channel_chip_sms)
          ChannelType.INTL_SMS -> stringResource(R.string.channel_chip_intl)
          else -> type.shortLabel
        }
        Text(label, color = White, style = MaterialTheme.typography.labelLarge)
      }
    }
  }
}
