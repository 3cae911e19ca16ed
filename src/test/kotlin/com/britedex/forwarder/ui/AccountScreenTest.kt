/*
 * Compose UI tests of the account screen under Robolectric, hosted in an AppCompatActivity with
 * ScreenHostRule outermost. A free user sees the free plan, the upgrade button calls onPremium,
 * and restore shows the billing-unavailable text. The language and theme rows switch the app to
 * Persian and to dark mode. Nodes are found by their English text.
 */
package com.britedex.forwarder.ui

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.britedex.forwarder.ScreenHostRule
import com.britedex.forwarder.i18n.AppLanguage
import com.britedex.forwarder.i18n.Languages
import com.britedex.forwarder.i18n.appLanguageCode
import com.britedex.forwarder.ui.account.AccountScreen
import com.britedex.forwarder.ui.theme.BriteDexTheme
import com.britedex.forwarder.ui.theme.ThemeMode
import com.britedex.forwarder.ui.theme.ThemeModes
import com.britedex.forwarder.waitFor
import com.britedex.forwarder.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A tall screen so the lower rows are laid out inside the window.
 */
@Config(qualifiers = "w400dp-h2000dp")
@RunWith(RobolectricTestRunner::class)
class AccountScreenTest {
    /**
     * Order 0 makes ScreenHostRule wrap the compose rule, so it is in effect before the activity
     * starts.
     */
    @get:Rule(order = 0) val host = ScreenHostRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<AppCompatActivity>()

    /**
     * Counts calls of onPremium.
     */
    private var upgrades = 0

    private fun show() = compose.setContent {
        BriteDexTheme { AccountScreen(onPremium = { upgrades++ }, onPhones = {}, onHelp = {}) }
    }

    @Test
    fun aFreeUserSeesTheFreePlanUpgradesAndRestoreReportsTheStore() {
        show()
        compose.onNodeWithText("Free").assertIsDisplayed()
        compose.onNodeWithText("Upgrade to Premium").performClick()
        assertEquals(1, upgrades)

        compose.onNodeWithText("Restore purchases").performClick()
        // Restore reports asynchronously, so the text is waited for rather than asserted at once.
        compose.waitForText("Google Play billing isn't available on this device.")
    }

    @Test
    fun theLanguageAndThemeRowsSwitchToPersianAndToDark() {
        show()
        compose.onNodeWithText("Language").performClick()
        compose.onNodeWithText("فارسی").performClick()
        // The choice is stored for the activity and applied as the app locale fa.
        assertEquals(AppLanguage.PERSIAN, Languages.current(compose.activity))
        assertEquals("fa", appLanguageCode())

        compose.onNodeWithText("Theme").performClick()
        compose.onNodeWithText("Dark").performClick()
        // Dark is stored and also set as AppCompat's default night mode.
        assertEquals(ThemeMode.DARK, ThemeModes.current(compose.activity))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }
}
