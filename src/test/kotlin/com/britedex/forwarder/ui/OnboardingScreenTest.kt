/*
 * Walks the onboarding pages to the language page, picks French, and checks that the choice is
 * stored and that a recreated activity shows French text. It then checks that the final button
 * requests RECEIVE_SMS and that a granted result calls onFinish. The empty compose rule lets the
 * test launch and recreate its own activity.
 */
package com.britedex.forwarder.ui

import android.Manifest
import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.test.assertIsDisplayed
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.britedex.forwarder.ScreenHostRule
import com.britedex.forwarder.i18n.AppLanguage
import com.britedex.forwarder.i18n.Languages
import com.britedex.forwarder.i18n.appLanguageCode
import com.britedex.forwarder.ui.onboarding.OnboardingScreen
import com.britedex.forwarder.ui.theme.BriteDexTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@Config(qualifiers = "w400dp-h1200dp")
@RunWith(RobolectricTestRunner::class)
class OnboardingScreenTest {
    @get:Rule(order = 0) val host = ScreenHostRule()
    /**
     * An empty rule starts no activity; each test launches one with ActivityScenario, so it can
     * recreate it.
     */
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private var finished = false

    /** Shows the screen in a new activity, as MainActivity does when it is created. */
    private fun show(screen: ActivityScenario<AppCompatActivity>) = screen.onActivity {
        it.setContent { BriteDexTheme { OnboardingScreen(onFinish = { finished = true }) } }
    }

    @Test
    fun thePagesLeadToTheLanguageWhoseButtonAsksForSmsAndFinishes() {
        val screen = ActivityScenario.launch(AppCompatActivity::class.java)
        show(screen)
        compose.onNodeWithText("Your SMS, wherever you need them").assertIsDisplayed()
        // Three taps on Next move from the first page to the language page.
        repeat(3) { compose.onNodeWithText("Next").performClick() }
        compose.onNodeWithText("Choose your language").assertIsDisplayed()

        compose.onNodeWithText("Français").performClick()
        // The choice must reach both the stored language and the code that appLanguageCode
        // reports.
        assertEquals(AppLanguage.FRENCH, Languages.current(RuntimeEnvironment.getApplication()))
        assertEquals("fr", appLanguageCode())
        // The system then restarts the screen in the app's language.
        RuntimeEnvironment.setQualifiers("+fr")
        // The new activity has no content of its own, so the screen is set on it again right
        // after.
        screen.recreate()
        show(screen)
        compose.onNodeWithText("Choisissez votre langue").assertIsDisplayed()

        compose.onNodeWithText("Autoriser et commencer").performClick()
        screen.onActivity { activity ->
            val request = shadowOf(activity).lastRequestedPermission
            assertTrue(Manifest.permission.RECEIVE_SMS in request.requestedPermissions)
            // Answers with PERMISSION_GRANTED for every requested permission, in the same order,
            // as the system dialog would.
            activity.onRequestPermissionsResult(
                request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED },
            )
        }
        // Lets the result's effects run before finished is read.
        compose.waitForIdle()
        assertTrue(finished)
    }
}
