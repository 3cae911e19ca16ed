/*
 * Checks the premium screen in two states: with no store the plans stay loading and restore
 * reports that billing is unavailable; with premium already set the title says so.
 */
package com.britedex.forwarder.ui

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.britedex.forwarder.ScreenHostRule
import com.britedex.forwarder.app
import com.britedex.forwarder.runWithApp
import com.britedex.forwarder.ui.premium.PremiumScreen
import com.britedex.forwarder.ui.theme.BriteDexTheme
import com.britedex.forwarder.waitFor
import com.britedex.forwarder.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@Config(qualifiers = "w320dp-h1600dp")
@RunWith(RobolectricTestRunner::class)
class PremiumScreenTest {
    @get:Rule(order = 0) val host = ScreenHostRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<AppCompatActivity>()

    private fun show() = compose.setContent { BriteDexTheme { PremiumScreen(onBack = {}) } }

    @Test
    fun withNoStoreThePlansKeepLoadingAndRestoreSaysBillingIsUnavailable() {
        show()
        compose.waitForText("Unlock Premium")
        // With no store connection the plans never arrive, so the loading text stays.
        compose.onNodeWithText("Loading the plans…").assertExists()

        compose.onNodeWithText("Restore purchases").performClick()
        compose.waitForText("Google Play billing isn't available on this device.")
    }

    @Test
    fun aPremiumUserSeesThePremiumTitle() {
        // Premium is stored before show, so the screen's first state already reflects it.
        runWithApp { app().container.settings.setPremium(true) }
        show()
        compose.waitForText("You have Premium")
    }
}
