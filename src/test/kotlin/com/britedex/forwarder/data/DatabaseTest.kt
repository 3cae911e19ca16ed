/*
 * Tests the Room DAOs for forward logs and rules through the container's database. For logs it
 * covers the recent view, id-paged reads, trimming, and the count of sent rows from a time
 * together with its live flow. For rules it covers listing enabled ones and switching one.
 */
package com.britedex.forwarder.data

import com.britedex.forwarder.app
import com.britedex.forwarder.runWithApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    private val db = app().container.db
    private val logs = db.logs()

    /**
     * Builds a log row whose createdAt and preview both come from the given time, so rows are told
     * apart by createdAt.
     */
    private fun log(createdAt: Long, status: LogStatus = LogStatus.SENT) = ForwardLog(
        ruleId = 1, ruleName = "Bank", channel = ChannelType.SMS, sender = "+15551234567",
        preview = "Code $createdAt", status = status, error = null, createdAt = createdAt,
    )

    @Test
    fun recentShowsTheNewest300SincePagesByIdAndTrimKeepsTheNewest500() = runWithApp {
        // Inserted oldest first, so ids follow createdAt.
        for (t in 1L..502L) logs.insert(log(createdAt = t))

        // observeRecent gives the 300 newest by createdAt, newest first: with 502 rows that is 502
        // down to 203.
        val recent = logs.observeRecent().first()
        assertEquals(300, recent.size)
        assertEquals((502L downTo 203L).toList(), recent.map { it.createdAt })

        // since returns rows with ids above the given one, oldest first, 200 per page. Page one
        // ends at createdAt 200, so the next page starts at 201.
        val firstPage = logs.since(0)
        assertEquals(200, firstPage.size)
        assertEquals(listOf(201L, 202L), logs.since(firstPage.last().id).take(2).map { it.createdAt })

        // trim keeps the newest 500 of 502, dropping ids 1 and 2. Pages from ids 0, 202 and 402
        // then hold 3–202, 203–402 and 403–502.
        logs.trim()
        assertEquals((3L..502L).toList(), logs.since(0).map { it.createdAt } +
            logs.since(202).map { it.createdAt } + logs.since(402).map { it.createdAt })
    }

    @Test
    fun sentCountsOnlySentRowsFromTheGivenTimeAndTheFlowFollowsInserts() = runWithApp {
        logs.insert(log(createdAt = 999))
        logs.insert(log(createdAt = 1000))
        logs.insert(log(createdAt = 1001, status = LogStatus.FAILED))
        // Only the SENT row at 1000 counts: 999 is before the bound, which is therefore inclusive,
        // and 1001 is FAILED.
        assertEquals(1, logs.sentSince(1000))

        val counts = Channel<Int>(Channel.UNLIMITED)
        // The flow is collected on Dispatchers.IO into an unlimited channel, so sending never
        // suspends the collector while the test waits.
        val watching = launch(Dispatchers.IO) { logs.observeSentSince(1000).collect { counts.send(it) } }
        assertEquals(1, withTimeout(5_000) { counts.receive() })
        logs.insert(log(createdAt = 1002))
        // Room may repeat the count it had before it sees the insert.
        withTimeout(5_000) { while (counts.receive() != 2) continue }
        watching.cancel()
    }

    @Test
    fun enabledListsOnlyEnabledRulesAndSetEnabledChangesOne() = runWithApp {
        val rules = db.rules()
        val sms = rules.save(ForwardRule(channel = ChannelType.SMS, target = "+15557654321"))
        val mail = rules.save(ForwardRule(channel = ChannelType.EMAIL, target = "a@example.com", enabled = false))
        // save returns the new row id. The EMAIL rule was saved disabled, so only the SMS rule is
        // listed.
        assertEquals(listOf(sms), rules.enabled().map { it.id })

        rules.setEnabled(mail, true)
        rules.setEnabled(sms, false)

        assertEquals(listOf(mail), rules.enabled().map { it.id })
        assertEquals("a@example.com", rules.get(mail)?.target)
    }
}
