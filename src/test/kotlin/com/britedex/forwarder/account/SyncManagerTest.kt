/*
 * Checks one sync round in both directions. A saved rule and a logged forward are pushed to the
 * backend stub's record for this install. A forwarding switch on the server stamped later than the
 * local one then replaces both the local setting and its timestamp. The install record is looked
 * up by the API token that the first sync leaves in settings.
 */
package com.britedex.forwarder.account

import com.britedex.forwarder.Stubs
import com.britedex.forwarder.app
import com.britedex.forwarder.data.ChannelType
import com.britedex.forwarder.data.ForwardLog
import com.britedex.forwarder.data.ForwardRule
import com.britedex.forwarder.data.LogStatus
import com.britedex.forwarder.data.SettingsStore
import com.britedex.forwarder.data.setForwardingEnabled
import com.britedex.forwarder.runWithApp
import kotlinx.coroutines.flow.first
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SyncManagerTest {
    private val container = app().container

    @Test
    fun newRulesAndLogRowsReachTheServerAndANewerServerSwitchIsApplied() = runWithApp {
        val rule = ForwardRule(channel = ChannelType.SMS, target = "+15557654321")
        container.db.rules().save(rule)
        container.db.logs().insert(
            ForwardLog(ruleId = 1, ruleName = "", channel = ChannelType.SMS, sender = "Bank", preview = "Code 1234", status = LogStatus.SENT, error = null),
        )
        // Stamps forwardingUpdatedAt locally, which the second half of the test reads as its
        // baseline.
        container.settings.setForwardingEnabled(true)

        container.sync.sync()

        // The !! expects sync to have registered the install and stored its token.
        val install = Stubs.backend.installOf(container.settings.apiToken.first()!!)
        // Rules are keyed by uid on the server, not by the local row id.
        assertTrue(install.rules.containsKey(rule.uid))
        assertEquals(listOf("Code 1234"), install.activity.map { it.getString("preview") })

        // Adding 60 000 ms makes the server's stamp one minute newer than the local one, so the
        // server's false is expected to win.
        val later = container.settings.get(SettingsStore.Keys.forwardingUpdatedAt)!! + 60_000
        install.account.forwarding = JSONObject().put("enabled", false).put("updatedAt", later)
        container.sync.sync()

        assertFalse(container.settings.forwardingEnabled.first())
        assertEquals(later, container.settings.get(SettingsStore.Keys.forwardingUpdatedAt))
    }
}
