/*
 * Calls ApiClient directly against the shared backend stub, using installs made by otherInstall. A
 * new install is unpaid, and registering twice returns the same token. The daily free count
 * refuses the eleventh forward of a day but not the next day's first. An owner's invite joins a
 * phone, and leaving removes it. A used or unknown code fails with BAD_CODE, and an unreachable
 * server surfaces as IOException.
 */
package com.britedex.forwarder.network

import com.britedex.forwarder.Stubs
import com.britedex.forwarder.otherInstall
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.BackendStub
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {

    @Test
    fun aRegisteredInstallIsUnpaid() = runBlocking {
        val api = otherInstall("phone")

        // me() already answers before register, reporting no premium and no source.
        assertEquals(Entitlement(isPremium = false, source = null), api.me())
        val token = api.register()
        // The second register returns the first token.
        assertEquals(token, api.register())
        assertTrue(Stubs.backend.installs.any { it.token == token })
    }

    @Test
    fun tenFreeForwardsADayAndTheEleventhIsRefused() = runBlocking {
        val api = otherInstall("phone")
        // consumeForward takes the day as a string, and each day has its own count.
        repeat(10) { assertTrue(api.consumeForward("2026-12-16").ok) }

        val eleventh = api.consumeForward("2026-12-16")

        assertFalse(eleventh.ok)
        // The refusal reports the limit of 10.
        assertEquals(10, eleventh.limit)
        assertTrue(api.consumeForward("2026-12-17").ok)
    }

    @Test
    fun aPhoneJoinsWithTheOwnersInviteAndLeaves() = runBlocking {
        val owner = otherInstall("owner")
        val phone = otherInstall("phone")
        val invite = owner.createInvite()
        // Codes are TX- followed by two groups of four capital letters or digits.
        assertTrue(invite.code.matches(Regex("TX-[A-Z0-9]{4}-[A-Z0-9]{4}")))

        phone.joinFamily(invite.code)

        // The owner sees the joined phone with role family.
        val family = owner.account().phones.single { !it.isThisPhone }
        assertEquals("family", family.role)
        assertEquals("family", phone.account().role)
        phone.leaveFamily()
        // Leaving removes the phone from the owner's list and clears its role.
        assertEquals(1, owner.account().phones.size)
        assertNull(phone.account().role)
    }

    @Test
    fun aUsedOrUnknownCodeIsABadCode() = runBlocking {
        val owner = otherInstall("owner")
        val code = owner.createInvite().code
        otherInstall("phone").joinFamily(code)
        val third = otherInstall("third")

        // A code already used by one phone and a well-formed code from no invite fail the same
        // way.
        for (attempt in listOf(code, "TX-AAAA-BBBB")) {
            // assertThrows takes a plain lambda, so the suspend call gets its own runBlocking.
            val refused = assertThrows(ApiException::class.java) { runBlocking { third.joinFamily(attempt) } }
            assertEquals(ApiException.BAD_CODE, refused.code)
        }
    }

    @Test
    fun aTransportErrorThrows() {
        val api = otherInstall("phone")
        val closed = BackendStub().apply { close() }
        // api was built before the change, so the test expects the client to read the property on
        // each call. The finally restores it for later tests.
        System.setProperty(ApiClient.BASE_URL_PROPERTY, closed.url)
        try {
            assertThrows(IOException::class.java) { runBlocking { api.me() } }
        } finally {
            System.setProperty(ApiClient.BASE_URL_PROPERTY, Stubs.backend.url)
        }
    }
}
