/*
 * Checks the home screen's states: the empty list, saved rules shown with their targets and
 * filters, the enable switch writing through to the database, the power button pausing forwarding,
 * the free-use meter with its upgrade link, and the SMS permission banner. Each test seeds the
 * database or settings before calling show, then waits for the composed text.
 */
package com.britedex.forwarder.ui

import android.Manifest
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import com.britedex.forwarder.ScreenHostRule
import com.britedex.forwarder.app
import com.britedex.forwarder.data.ChannelType
import com.britedex.forwarder.data.ForwardRule
import com.britedex.forwarder.data.setForwardsOn
import com.britedex.forwarder.runWithApp
import com.britedex.forwarder.shows
import com.britedex.forwarder.ui.home.HomeScreen
import com.britedex.forwarder.ui.theme.BriteDexTheme
import com.britedex.forwarder.waitFor
import com.britedex.forwarder.waitForText
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.LocalDate

// Tall enough for the whole list to be laid out.
@Config(qualifiers = "w400dp-h1600dp")
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    @get:Rule(order = 0) val host = ScreenHostRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<AppCompatActivity>()

    private val container = app().container
    /**
     * Counts calls to onPremium, so a test can check that a tap reached the callback.
     */
    private var upgrades = 0

    private fun show() = compose.setContent {
        BriteDexTheme { HomeScreen(onAddRule = {}, onEditRule = {}, onPremium = { upgrades++ }, onHelp = {}) }
    }

    @Test
    fun withNoRulesTheEmptyStateShows() {
        show()
        compose.waitForText("No forwards yet")
    }

    @Test
    fun theRulesAreListedWithTheirTargetsAndFiltersAndTheSwitchDisablesOne() {
        // save returns the key that rules().get takes, so the switch test can look this rule up
        // later.
        val bank = runWithApp {
            container.db.rules().save(ForwardRule(name = "Bank", channel = ChannelType.SMS, target = "+15557654321", senderFilter = "BANK"))
        }
        runWithApp { container.db.rules().save(ForwardRule(name = "Codes", channel = ChannelType.EMAIL, target = "me@example.com", keywordFilter = "code")) }
        show()

        compose.waitForText("me@example.com")
        compose.onNodeWithText("+15557654321", substring = true).assertIsDisplayed()
        compose.onNodeWithText("From \u2066BANK\u2069", substring = true).assertIsDisplayed()
        compose.onNodeWithText("Containing code", substring = true).assertIsDisplayed()

        // Taps the first switch in the list; the wait below passes only if that switch belongs to
        // the Bank rule.
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        // Polls the database until the saved rule's enabled flag becomes false; a missing rule
        // gives null and keeps the wait going.
        compose.waitFor { runWithApp { container.db.rules().get(bank)?.enabled } == false }
    }

    @Test
    fun thePowerButtonPausesForwarding() {
        show()
        compose.onNodeWithContentDescription("Pause forwarding").performClick()

        compose.waitForText("Forwarding is paused")
        // first() takes the flow's current value, so this checks the stored setting, not just the
        // text on screen.
        assertFalse(runWithApp { container.settings.forwardingEnabled.first() })
    }

    @Test
    fun aFreeUserSeesTheDaysMeterAndTheUpgradeLink() {
        // Records 3 forwards for today's date, which the meter shows as "3 of 10".
        runWithApp { container.settings.setForwardsOn(LocalDate.now().toString(), 3) }
        show()

        compose.waitForText("3 of 10 free forwards used today")
        compose.onNodeWithText("Upgrade").performClick()
        assertEquals(1, upgrades)
    }

    @Test
    fun theSmsBannerShowsUntilSmsMayBeReceived() {
        show()
        compose.onNodeWithText("SMS access is off").assertIsDisplayed()

        // Granting the permission alone changes nothing on screen; the screen has to be paused and
        // resumed first.
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.RECEIVE_SMS)
        // Going down to STARTED pauses the activity, and going back to RESUMED resumes it, so
        // resume-time code runs again with the permission now granted.
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)

        compose.waitFor { !compose.shows("SMS access is off") }
    }
}
