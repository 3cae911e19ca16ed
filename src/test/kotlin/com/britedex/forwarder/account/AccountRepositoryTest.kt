/*
 * Exercises the account repository against the shared backend stub inside runWithApp: joining and
 * leaving a family with an invite made by a second install, renaming and removing another phone as
 * owner, claiming a web code once, and linking and unlinking Google through GoogleSignInStub. Each
 * repository call is expected to return null on success and a localized error string on failure.
 * After each call the test reads the repository's account value, the settings store or the backend
 * stub's records to confirm the effect.
 */
package com.britedex.forwarder.account

import com.britedex.forwarder.runWithApp
import android.app.Activity
import com.britedex.forwarder.R
import com.britedex.forwarder.Stubs
import com.britedex.forwarder.app
import com.britedex.forwarder.otherInstall
import kotlinx.coroutines.flow.first
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.GoogleSignInStub

@RunWith(RobolectricTestRunner::class)
class AccountRepositoryTest {
    private val app = app()
    /**
     * The repository and settings come from the same container, so the role the repository writes
     * on join and leave is read back through settings.
     */
    private val account = app.container.account
    private val settings = app.container.settings

    @Test
    fun thisPhoneJoinsAFamilyWithAnInviteAndLeaves() = runWithApp {
        val code = otherInstall("owner").createInvite().code
        // A well-formed code that no invite produced is refused with acct_err_code before the real
        // code is tried.
        assertEquals(app.getString(R.string.acct_err_code), account.joinFamily("TX-AAAA-BBBB"))

        assertNull(account.joinFamily(code))
        assertEquals("family", settings.accountRole.first())
        // Two phones are expected, the owner's install and this one.
        assertEquals(2, account.account.value?.phones?.size)

        assertNull(account.leaveFamily())
        assertNull(settings.accountRole.first())
    }

    @Test
    fun theOwnerRenamesAndRemovesAPhone() = runWithApp {
        val invite = account.createInvite().getOrThrow()
        otherInstall("phone").joinFamily(invite.code)
        // Needed so the repository's account value lists the phone that joined through the other
        // install.
        account.refresh()
        val other = account.account.value!!.phones.single { !it.isThisPhone }

        assertNull(account.renamePhone(other, "Work phone"))
        // The rename is checked on the backend stub's install record, matched by the phone's id.
        assertEquals("Work phone", Stubs.backend.installs.single { it.installId == other.id }.label)

        assertNull(account.removePhone(other))
        // After removal only this phone is left.
        assertEquals(listOf(true), account.account.value?.phones?.map { it.isThisPhone })
    }

    @Test
    fun aWebCodeIsClaimedOnce() = runWithApp {
        // The code is made by a plain OkHttp POST with an empty body to the stub's web/codes
        // endpoint, outside the app's own client.
        val code = OkHttpClient().newCall(
            Request.Builder().url(Stubs.backend.url + "web/codes").post(ByteArray(0).toRequestBody()).build(),
        ).execute().use { JSONObject(it.body.string()).getString("code") }

        assertNull(account.claimWebCode(code))
        // A second claim of the same code gets the same error as an unknown code.
        assertEquals(app.getString(R.string.acct_err_code), account.claimWebCode(code))
    }

    @Test
    fun googleIsLinkedThroughTheSignInStandInAndUnlinked() {
        // The credentials are swapped before any call, and the activity is built outside
        // runWithApp because linkGoogle takes an Activity.
        account.credentials = GoogleSignInStub("ana@example.com", "Ana")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        runWithApp {
            assertNull(account.linkGoogle(activity))
            assertTrue(account.account.value!!.google)
            // The linked email is the one given to GoogleSignInStub.
            assertEquals("ana@example.com", account.account.value!!.email)

            assertNull(account.unlinkGoogle())
            assertFalse(account.account.value!!.google)
        }
    }
}
