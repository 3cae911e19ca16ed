/*
 * Fills the log table with a sent SMS row and a failed Slack row dated an hour before today began.
 * It then checks that the history screen groups the two under Today and Yesterday, that the Failed
 * and Sent filters each narrow the list to one row, and that clearing empties both the screen and
 * the table.
 */
package com.britedex.forwarder.ui

import android.os.SystemClock
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.britedex.forwarder.ScreenHostRule
import com.britedex.forwarder.app
import com.britedex.forwarder.data.ChannelType
import com.britedex.forwarder.data.ForwardLog
import com.britedex.forwarder.data.LogStatus
import com.britedex.forwarder.forward.startOfToday
import com.britedex.forwarder.runWithApp
import com.britedex.forwarder.shows
import com.britedex.forwarder.ui.history.HistoryScreen
import com.britedex.forwarder.ui.theme.BriteDexTheme
import com.britedex.forwarder.waitFor
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A tall screen, so that both day groups and their rows are laid out at once.
 */
@Config(qualifiers = "w400dp-h1600dp")
@RunWith(RobolectricTestRunner::class)
class HistoryScreenTest {
    @get:Rule(order = 0) val host = ScreenHostRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<AppCompatActivity>()

    private val logs = app().container.db.logs()

    @Test
    fun rowsAreGroupedByDayFilteredByStatusAndCleared() {
        // Robolectric's own clock is the one the platform's "is today" reads.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        runWithApp {
            logs.insert(ForwardLog(ruleId = 1, ruleName = "", channel = ChannelType.SMS, sender = "+15551234567", preview = "Code 1111", status = LogStatus.SENT, error = null))
            logs.insert(
                ForwardLog(
                    ruleId = 2, ruleName = "", channel = ChannelType.SLACK, sender = "BANK", preview = "Code 2222",
                    status = LogStatus.FAILED, error = "No connection to the server.", createdAt = startOfToday() - 3_600_000,
                ),
            )
        }
        compose.setContent { BriteDexTheme { HistoryScreen() } }

        // Waits for the older row because the rows appear only after the database has been read.
        compose.waitFor { compose.shows("Code 2222") }
        compose.onNodeWithText("Today").assertIsDisplayed()
        compose.onNodeWithText("Yesterday").assertIsDisplayed()
        compose.onNodeWithText("Code 1111").assertIsDisplayed()

        // With the Failed filter on, the sent row must go, and the failed row shows its error
        // text.
        compose.onNodeWithText("Failed").performClick()
        compose.waitFor { !compose.shows("Code 1111") }
        compose.onNodeWithText("No connection to the server.").assertIsDisplayed()
        compose.onNodeWithText("Sent").performClick()
        // Tapping Sent replaces the Failed filter, so both conditions must hold: the sent row is
        // back and the failed row is gone.
        compose.waitFor { compose.shows("Code 1111") && !compose.shows("Code 2222") }

        compose.onNodeWithContentDescription("Clear activity").performClick()
        compose.waitFor { compose.shows("No activity yet") }
        // since(0) counts every row from the epoch onward, so 0 shows the table itself was
        // emptied, not just the list on screen.
        assertEquals(0, runWithApp { logs.since(0).size })
    }
}
