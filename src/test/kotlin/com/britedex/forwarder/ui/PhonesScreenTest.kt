/*
 * Drives the phones screen against the backend: the owner invites a phone, then renames and
 * removes it; a family phone joins with a typed code and leaves; a typed web code links the web; a
 * failed scan shows a message; and Google is linked and unlinked. A second install made with
 * otherInstall plays the other phone. Each test waits for the account to load before tapping.
 */
package com.britedex.forwarder.ui

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.britedex.forwarder.ScreenHostRule
import com.britedex.forwarder.Stubs
import com.britedex.forwarder.app
import com.britedex.forwarder.otherInstall
import com.britedex.forwarder.runWithApp
import com.britedex.forwarder.shows
import com.britedex.forwarder.ui.account.PhonesScreen
import com.britedex.forwarder.ui.theme.BriteDexTheme
import com.britedex.forwarder.waitFor
import com.britedex.forwarder.waitForText
import kotlinx.coroutines.flow.first
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.GoogleSignInStub

// Tall enough for the whole screen; at 400dp wide, an open dialog here never lets Compose idle under Robolectric.
@Config(qualifiers = "w320dp-h1600dp")
@RunWith(RobolectricTestRunner::class)
class PhonesScreenTest {
    @get:Rule(order = 0) val host = ScreenHostRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<AppCompatActivity>()

    private val container = app().container

    /** Shows the screen once it has loaded the account, as a user would see it before tapping. */
    private fun show() {
        compose.setContent { BriteDexTheme { PhonesScreen(onBack = {}) } }
        // The screen's buttons depend on the account, so taps wait until it has loaded.
        compose.waitFor { container.account.loaded.value == true }
    }

    /**
     * onNode fails if more than one node matches, so this works only while exactly one text field
     * is on screen.
     */
    private fun type(text: String) = compose.onNode(hasSetTextAction()).performTextReplacement(text)

    @Test
    fun theOwnerInvitesAFamilyPhoneThenRenamesAndRemovesIt() {
        show()
        compose.onNodeWithText("Add a family phone").performClick()
        compose.waitForText("Invite code")
        // Finds the one invite code the backend holds for this install's account, found through
        // the token register returns; single fails unless exactly one code matches.
        val code = runWithApp { Stubs.backend.invites.keys.single { Stubs.backend.invites[it] == Stubs.backend.installOf(container.api.register()).account } }
        compose.onNodeWithText(code, substring = true).assertExists()

        runWithApp {
            // Another install joins with the code; refresh makes this phone's screen read the
            // grown account.
            otherInstall("phone").joinFamily(code)
            container.account.refresh()
        }
        compose.waitForText("Family")
        compose.onNodeWithText("This phone").assertExists()

        // The last Rename button belongs to the phone listed last, the one that just joined.
        compose.onAllNodesWithText("Rename").onLast().performClick()
        type("Work phone")
        compose.onNodeWithText("Save").performClick()
        compose.waitForText("Work phone")

        compose.onNodeWithText("Remove").performClick()
        // The first tap opens a confirmation; the last "Remove" node is then the dialog's confirm
        // button.
        compose.onAllNodesWithText("Remove").onLast().performClick()
        compose.waitFor { !compose.shows("Work phone") }
    }

    @Test
    fun aShortCodeCannotBeConfirmedAValidOneJoinsAndTheFamilyPhoneLeaves() {
        val code = runWithApp { otherInstall("owner").createInvite().code }
        show()
        compose.onNodeWithText("I have a code").performClick()
        // "TX-12" is shorter than a full code, so Join must stay disabled.
        type("TX-12")
        compose.onNodeWithText("Join").assertIsNotEnabled()

        type(code)
        compose.onNodeWithText("Join").performClick()
        compose.waitForText("You joined the family.")
        // After the join, the stored role of this phone is "family".
        assertEquals("family", runWithApp { container.settings.accountRole.first() })

        compose.onNodeWithText("Leave the family").performClick()
        // Again the last matching node is the confirm button of the dialog the first tap opened.
        compose.onAllNodesWithText("Leave the family").onLast().performClick()
        // Leaving clears the stored role, which reads as null.
        compose.waitFor { runWithApp { container.settings.accountRole.first() } == null }
    }

    @Test
    fun aFailedScanSaysSoAndATypedWebCodeLinksTheWeb() {
        // Asks the backend for a web code directly over HTTP, as the web side would; the empty
        // body is enough.
        val code = OkHttpClient().newCall(
            Request.Builder().url(Stubs.backend.url + "web/codes").post(ByteArray(0).toRequestBody()).build(),
        ).execute().use { JSONObject(it.body.string()).getString("code") }
        show()

        compose.onNodeWithText("Scan the code").performClick()
        // Scanning cannot run under Robolectric, so the screen must say so.
        compose.waitForText("Scanning isn't available here.")

        type(code)
        compose.onNodeWithText("Join").performClick()
        compose.waitForText("The web is linked.")
        // Checks that the backend recorded the code as claimed by the account whose only phone is
        // this one.
        assertEquals(container.account.account.value?.phones?.single()?.id, Stubs.backend.webCodes[code]?.owner?.installId)
    }

    @Test
    fun googleIsLinkedThroughTheSignInStandInAndUnlinked() {
        // The credentials are swapped before show, so "Link Google" signs in as this email and
        // name.
        container.account.credentials = GoogleSignInStub("ana@example.com", "Ana")
        show()

        compose.onNodeWithText("Link Google").performClick()
        compose.waitForText("ana@example.com")

        compose.onNodeWithText("Unlink").performClick()
        compose.waitFor { !compose.shows("ana@example.com") }
        assertNull(container.account.account.value?.email)
    }
}
