/*
 * Checks that the help screen loads the page for the app's chosen language in a WebView, and that
 * a failed main-frame load shows an offline message whose retry button reloads that same WebView.
 * The test finds the WebView by walking the activity's view tree. It reads the loaded URL from
 * Robolectric's shadow, then raises the error through the shadow's WebViewClient.
 */
package com.britedex.forwarder.ui

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.britedex.forwarder.ScreenHostRule
import com.britedex.forwarder.i18n.AppLanguage
import com.britedex.forwarder.i18n.Languages
import com.britedex.forwarder.ui.help.Help
import com.britedex.forwarder.ui.help.HelpScreen
import com.britedex.forwarder.ui.theme.BriteDexTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HelpScreenTest {
    /**
     * Order 0 makes this the outer rule, so JUnit sets it up before the compose rule launches the
     * activity and tears it down after.
     */
    @get:Rule(order = 0) val host = ScreenHostRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<AppCompatActivity>()

    /**
     * Searches the view tree depth first and returns the first WebView it meets, or null if there
     * is none; a ViewGroup with no children gives null.
     */
    private fun webView(view: View = compose.activity.window.decorView): WebView? =
        view as? WebView ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { webView(group.getChildAt(it)) } }

    @Test
    fun theHelpPageOpensInTheAppsLanguageAndAFailedLoadOffersARetry() {
        // The language is set before setContent, so the composed screen builds its URL in French.
        Languages.set(compose.activity, AppLanguage.FRENCH)
        compose.setContent { BriteDexTheme { HelpScreen(slug = "telegram", onBack = {}) } }
        compose.waitForIdle()
        // The !! fails the test with a NullPointerException if the screen put no WebView into the
        // tree.
        val view = webView()!!
        val url = Help.url("telegram")
        // Checks only that the French path segment and the slug appear, not the rest of the URL's
        // form.
        assertTrue(url.contains("/fr/") && url.contains("/telegram"))
        assertEquals(url, shadowOf(view).lastLoadedUrl)

        // The request is marked as the main frame with no redirect, as a failed page load would
        // be.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val offline = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        // Called on the UI thread because WebViewClient callbacks normally arrive on the main
        // thread.
        compose.runOnUiThread { shadowOf(view).webViewClient.onReceivedError(view, request, offline) }
        compose.onNodeWithText("You're offline").assertIsDisplayed()

        compose.onNodeWithText("Try again").performClick()
        // reloadInvocations counts reload() calls on this WebView, so 1 means one tap caused
        // exactly one reload.
        assertEquals(1, shadowOf(view).reloadInvocations)
    }
}
