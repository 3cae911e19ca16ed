/*
 * Fills in the rule form for each channel and checks what is saved: an SMS rule with a sender
 * filter, a Slack rule that needs https, a Telegram chat ID found through the bot's updates, an
 * existing rule that sends a test and is deleted, the premium offer for international SMS, and an
 * integration chosen from the backend's list. Each callback counts its calls, so a test can tell
 * when the screen left or offered plans.
 */
package com.britedex.forwarder.ui

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.britedex.forwarder.ScreenHostRule
import com.britedex.forwarder.Stubs
import com.britedex.forwarder.app
import com.britedex.forwarder.data.ChannelType
import com.britedex.forwarder.data.ForwardRule
import com.britedex.forwarder.runWithApp
import com.britedex.forwarder.ui.rule.RuleScreen
import com.britedex.forwarder.ui.theme.BriteDexTheme
import com.britedex.forwarder.waitFor
import com.britedex.forwarder.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Tall enough for the whole form; at 400dp wide an open dialog never lets Compose idle here.
@Config(qualifiers = "w320dp-h1600dp")
@RunWith(RobolectricTestRunner::class)
class RuleScreenTest {
    @get:Rule(order = 0) val host = ScreenHostRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<AppCompatActivity>()

    private val rules = app().container.db.rules()
    /**
     * Counts calls to onBack; the screen calls it after a save or a delete, so the tests wait on
     * it.
     */
    private var backs = 0
    /**
     * Counts calls to onGoPremium.
     */
    private var plans = 0

    /**
     * The new-rule tests use the default -1; the existing-rule test passes the id of a rule it
     * saved.
     */
    private fun show(id: Long = -1) = compose.setContent {
        BriteDexTheme { RuleScreen(forwardId = id, onBack = { backs++ }, onGoPremium = { plans++ }, onHelp = {}) }
    }

    /**
     * Matches the one text field whose text includes the label, so each field is found by its
     * label.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label, substring = true))

    /**
     * Reads the enabled rules back from the database.
     */
    private fun saved() = runWithApp { rules.enabled() }

    @Test
    fun aNewSmsRuleIsSavedWithItsTargetAndFilter() {
        show()
        compose.onNodeWithText("SMS").performClick()
        field("Phone number").performTextReplacement("+1 555 765 4321")
        compose.onNodeWithText("From some senders").performClick()
        field("Senders").performTextReplacement("BANK")
        compose.onNodeWithText("Save forward").performClick()

        compose.waitFor { backs == 1 }
        val rule = saved().single()
        // Compares channel and target as one pair, so one assertion reports both.
        assertEquals(ChannelType.SMS to "+1 555 765 4321", rule.channel to rule.target)
        assertEquals("BANK", rule.senderFilter)
    }

    @Test
    fun aSlackRuleNeedsAnHttpsAddress() {
        show()
        compose.onNodeWithText("Slack").performClick()
        field("Slack webhook URL").performTextReplacement("http://hooks.example.com/services/T1")
        compose.onNodeWithText("Save forward").performClick()
        // A plain http address is rejected with this message, and the screen stays open.
        compose.waitForText("Enter an address that starts with https://")
        // No back call means the invalid rule was not saved.
        assertEquals(0, backs)

        field("Slack webhook URL").performTextReplacement("https://hooks.example.com/services/T1")
        compose.onNodeWithText("Save forward").performClick()
        compose.waitFor { backs == 1 }
        assertEquals("https://hooks.example.com/services/T1", saved().single().target)
    }

    @Test
    fun theTelegramChatIdIsFoundFromTheBotsUpdatesOnceThereIsAToken() {
        // A new bot token, with user 4242 named Ana having sent /start, so the bot's updates hold
        // that chat.
        val bot = Stubs.telegram.newBot()
        Stubs.telegram.userWrites(bot, 4242, "Ana", "/start")
        show()
        compose.onNodeWithText("Telegram").performClick()

        // Tapped before any token is typed, to get the prompt.
        compose.onNodeWithText("Find my chat ID").performClick()
        compose.waitForText("Paste the bot token first.")

        field("Bot token").performTextReplacement(bot)
        compose.onNodeWithText("Find my chat ID").performClick()
        compose.waitForText("Found the chat with Ana.")
        // The chat ID field is filled with the found user's ID.
        field("Chat ID").assert(hasText("4242"))
    }

    @Test
    fun anExistingRuleOpensWithItsValuesSendsATestAndIsDeleted() {
        val id = runWithApp { rules.save(ForwardRule(channel = ChannelType.EMAIL, target = "ana@example.com", name = "Mail")) }
        show(id)
        compose.waitForText("ana@example.com")

        compose.onNodeWithText("Send a test").performClick()
        compose.waitForText("Test sent.")
        // The backend records each send; this checks that an email went to the rule's target with
        // the test text.
        assertTrue(Stubs.backend.sent.any { it.kind == "email" && it.to == "ana@example.com" && it.text.contains("This is a test message.") })

        compose.onNodeWithContentDescription("Delete forward").performClick()
        compose.waitFor { backs == 1 }
        // After the delete, the rule is no longer in the database.
        assertNull(runWithApp { rules.get(id) })
    }

    @Test
    fun aFreeUserPickingInternationalSmsIsOfferedThePlans() {
        show()
        // International SMS needs premium, so a free user is offered the plans.
        compose.onNodeWithText("International SMS").performClick()
        compose.waitForText("Unlock with Premium")

        compose.onNodeWithText("See plans").performClick()
        assertEquals(1, plans)
    }

    @Test
    fun anIntegrationRulePicksAnIntegrationFromTheBackend() {
        show()
        // "Integration" can match more than one node, so the first is tapped.
        compose.onAllNodesWithText("Integration").onFirst().performClick()
        // Waits for the integrations to load from the backend, where the "inbox" integration has
        // the English name "Team Inbox".
        compose.waitForText("Team Inbox")
        compose.onNodeWithText("Team Inbox").performClick()
        field("Your user ID in Team Inbox").performTextReplacement("ana.b")
        compose.onNodeWithText("Save forward").performClick()

        compose.waitFor { backs == 1 }
        val rule = saved().single()
        // The chosen integration's id is saved in secret and the user ID in target.
        assertEquals(listOf(ChannelType.INTEGRATION, "inbox", "ana.b"), listOf(rule.channel, rule.secret, rule.target))
    }
}
