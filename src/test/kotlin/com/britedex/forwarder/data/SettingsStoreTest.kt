/*
 * Tests the settings store on its own. Forwarding defaults to on, and turning it off records the
 * time. The daily free-forward counter applies only to the day it was stored for. Sync progress
 * and the account role can be cleared.
 */
package com.britedex.forwarder.data

import com.britedex.forwarder.app
import com.britedex.forwarder.runWithApp
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class SettingsStoreTest {
    private val settings = app().container.settings

    @Test
    fun forwardingIsOnUntilTurnedOffWhichStampsTheTime() = runWithApp {
        assertTrue(settings.forwardingEnabled.first())
        // Taken before the change, so the stored stamp can be checked as no older than it.
        val before = System.currentTimeMillis()

        settings.setForwardingEnabled(false)

        assertFalse(settings.forwardingEnabled.first())
        assertTrue(settings.get(SettingsStore.Keys.forwardingUpdatedAt)!! >= before)
    }

    @Test
    fun theFreeCounterCountsOnlyForItsDay() = runWithApp {
        val today = LocalDate.now().toString()
        val yesterday = LocalDate.now().minusDays(1).toString()

        settings.setForwardsOn(today, 3)
        assertEquals(3, settings.forwardsToday.first())
        assertEquals(3, settings.forwardsOn(today))
        assertEquals(0, settings.forwardsOn(yesterday))

        // One day is kept at a time: writing yesterday's count replaces today's, so today reads 0
        // again.
        settings.setForwardsOn(yesterday, 5)
        assertEquals(0, settings.forwardsToday.first())
        assertEquals(0, settings.forwardsOn(today))
    }

    @Test
    fun syncProgressAndTheAccountRoleAreCleared() = runWithApp {
        // Three separate keys, all of which resetSync is expected to clear.
        settings.saveSync(cursor = 7, pushedAt = 8, activityId = 9)
        settings.setAccountRole("family")
        assertEquals(9L, settings.get(SettingsStore.Keys.syncActivityId))
        assertEquals("family", settings.accountRole.first())

        settings.resetSync()
        // Passing null clears the role, which then reads back as null.
        settings.setAccountRole(null)

        assertNull(settings.get(SettingsStore.Keys.syncCursor))
        assertNull(settings.get(SettingsStore.Keys.syncPushedAt))
        assertNull(settings.get(SettingsStore.Keys.syncActivityId))
        assertNull(settings.accountRole.first())
    }
}
