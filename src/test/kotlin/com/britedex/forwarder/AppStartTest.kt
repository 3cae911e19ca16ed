package com.britedex.forwarder

import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun theAppBuildsItsContainerLoadsTheIntegrationsAndStaysUnpaid() {
        val container = app().container

        waitFor { container.integrations.list.value.isNotEmpty() }

        assertEquals(Stubs.backend.integrations.map { it.id }, container.integrations.list.value.map { it.id })
        // Read via runWithApp, which keeps the main looper running while the flow is collected.
        assertFalse(runWithApp { container.settings.isPremium.first() })
    }
}
