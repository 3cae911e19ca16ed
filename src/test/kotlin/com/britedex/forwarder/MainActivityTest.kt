/*
 * Drives MainActivity through a whole first start in one Compose test: three onboarding pages, a
 * denied permission request, each bottom tab, the Premium screen and back, then a recreated
 * activity that opens straight on the forwards list. ScreenHostRule runs first (order 0), so that
 * app() sets up WorkManager and ML Kit before the compose rule launches the activity.
 */
package com.britedex.forwarder

import android.content.pm.PackageManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@Config(qualifiers = "w320dp-h1600dp")
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule(order = 0) val host = ScreenHostRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun theFirstStartOnboardsThenTheTabsAndPlansOpenAndTheNextStartSkipsOnboarding() {
        compose.waitForText("Your SMS, wherever you need them")
        repeat(3) { compose.onNodeWithText("Next").performClick() }
        compose.onNodeWithText("Allow and start").performClick()
        // Robolectric only records the request, so the test answers it by hand, denying each
        // permission asked for; the app must still go on to the forwards list.
        compose.activityRule.scenario.onActivity { activity ->
            val request = shadowOf(activity).lastRequestedPermission
            activity.onRequestPermissionsResult(
                request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED },
            )
        }

        compose.waitForText("No forwards yet")
        compose.onNodeWithText("Activity").performClick()
        compose.waitForText("What was forwarded, and what was not")
        compose.onNodeWithText("Account").performClick()
        compose.waitForText("Your plan")
        compose.onNodeWithText("Forwards").performClick()
        compose.waitForText("No forwards yet")

        compose.onNodeWithText("Go Premium").performClick()
        compose.waitForText("Unlock Premium")
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForText("No forwards yet")

        // After recreation the forwards list shows again without onboarding, so the finished
        // onboarding has to outlast the activity.
        compose.activityRule.scenario.recreate()
        compose.waitForText("No forwards yet")
        compose.onNodeWithText("Forwards").assertExists()
    }
}
