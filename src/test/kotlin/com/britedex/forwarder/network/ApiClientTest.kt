package com.britedex.forwarder.network

import android.content.ContextWrapper
import com.britedex.forwarder.data.SettingsStore
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.BackendStub
import java.io.File
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    private val stub = BackendStub().also { System.setProperty(ApiClient.BASE_URL_PROPERTY, it.url) }
    private val http = OkHttpClient()

    @After
    fun stopStub() {
        stub.close()
        System.clearProperty(ApiClient.BASE_URL_PROPERTY)
    }

    /** The client of another install: a phone with its own settings. */
    private fun install(name: String): ApiClient {
        val app = RuntimeEnvironment.getApplication()
        val phone = object : ContextWrapper(app) {
            override fun getFilesDir() = File(app.filesDir, name).apply { mkdirs() }
            override fun getApplicationContext() = this
        }
        return ApiClient(http, SettingsStore(phone))
    }

    @Test
    fun aRegisteredInstallIsUnpaid() = runBlocking {
        val api = install("phone")

        assertEquals(Entitlement(isPremium = false, source = null), api.me())
        assertEquals(api.register(), stub.installs.single().token)
    }

    @Test
    fun tenFreeForwardsADayAndTheEleventhIsRefused() = runBlocking {
        val api = install("phone")
        repeat(10) { assertTrue(api.consumeForward("2026-12-16").ok) }

        val eleventh = api.consumeForward("2026-12-16")

        assertFalse(eleventh.ok)
        assertEquals(10, eleventh.limit)
        assertTrue(api.consumeForward("2026-12-17").ok)
    }

    @Test
    fun aPhoneJoinsWithTheOwnersInviteAndLeaves() = runBlocking {
        val owner = install("owner")
        val phone = install("phone")
        val invite = owner.createInvite()
        assertTrue(invite.code.matches(Regex("TX-[A-Z0-9]{4}-[A-Z0-9]{4}")))

        phone.joinFamily(invite.code)

        val family = owner.account().phones.single { !it.isThisPhone }
        assertEquals("family", family.role)
        assertEquals("family", phone.account().role)
        phone.leaveFamily()
        assertEquals(1, owner.account().phones.size)
        assertEquals("owner", phone.account().role)
    }

    @Test
    fun aUsedOrUnknownCodeIsABadCode() = runBlocking {
        val owner = install("owner")
        val code = owner.createInvite().code
        install("phone").joinFamily(code)
        val third = install("third")

        for (attempt in listOf(code, "TX-AAAA-BBBB")) {
            val refused = assertThrows(ApiException::class.java) { runBlocking { third.joinFamily(attempt) } }
            assertEquals(ApiException.BAD_CODE, refused.code)
        }
    }

    @Test
    fun aTransportErrorThrows() {
        val api = install("phone")
        stub.close()

        assertThrows(IOException::class.java) { runBlocking { api.me() } }
    }
}
