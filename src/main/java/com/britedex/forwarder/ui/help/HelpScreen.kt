/*
 * Shows the help page in a full-screen WebView under a header, with a load-progress bar and an
 * offline panel. Four remembered states connect the WebView callbacks to the Compose UI. The
 * WebViewClient writes the history and failure flags, and the WebChromeClient writes the progress.
 * The factory stores the view it builds so that the back logic and the retry button can reach it.
 * The system back gesture and the header's close control share one back lambda, and onRelease
 * destroys the view.
 */
package com.britedex.forwarder.ui.help

import android.content.ActivityNotFoundException
import android.content.Intent
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.CloudOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.britedex.forwarder.R
import com.britedex.forwarder.ui.components.BackHeader
import com.britedex.forwarder.ui.components.BrandButton
import com.britedex.forwarder.ui.theme.brandOrange

/**
 * The in-app user help, rendered full-screen in a WebView showing the page that [Help.url]
 * resolves from [slug].
 *
 * A load error shows a visible offline panel with a "Try again" button that reloads the page,
 * instead of leaving the user on a blank WebView.
 */
@Composable
fun HelpScreen(
    slug: String?,
    onBack: () -> Unit,
) {
    // Mirrors the WebView's history after each visited-history update. It only decides whether the
    // extra close icon appears, because handleBack asks the view directly.
    val canGoBack = remember { mutableStateOf(false) }
    // Holds the WebChromeClient's percentage, from 0 to 100. It stays 0 until the first progress
    // callback.
    val progress = remember { mutableIntStateOf(0) }
    val failed = remember { mutableStateOf(false) }
    // Stays null until the AndroidView factory runs, so every reader checks for null before using
    // it.
    val webView = remember { mutableStateOf<WebView?>(null) }

    // Back steps through the WebView's history while it has some and the error panel isn't
    // showing; otherwise Help closes.
    val handleBack = remember(onBack) {
        {
            val view = webView.value
            // While the error panel is showing, back closes Help even when history exists. Going
            // back would not clear failed, so the panel would stay over the previous page.
            if (!failed.value && view != null && view.canGoBack()) {
                view.goBack()
            } else {
                onBack()
            }
        }
    }
    // The same lambda goes to the header's onClose, so the system back and the header arrow behave
    // the same way.
    BackHandler(onBack = handleBack)

    Column(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
    ) {
        BackHeader(
            title = stringResource(R.string.help_title),
            onClose = handleBack,
            actions = {
                if (canGoBack.value) {
                    // Calls onBack directly and skips the history, so a user several pages deep
                    // can leave Help in one tap. The icon only appears once there is history to go
                    // back through.
                    IconButton(onClick = onBack) { Icon(Icons.Rounded.Close, contentDescription = stringResource(R.string.cd_close)) }
                }
            },
        )

        Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp), contentAlignment = Alignment.TopCenter) {
            // 0 means no progress reported yet and 100 means the load finished, so the bar only
            // shows mid-load. For example, 45 fills 0.45 of the width.
            if (progress.intValue in 1..99 && !failed.value) {
                LinearProgressIndicator(
                    progress = { progress.intValue / 100f },
                    modifier = Modifier.fillMaxWidth(),
                    color = brandOrange,
                )
            }
        }

        Box(
            modifier = Modifier.weight(1f).fillMaxWidth().navigationBarsPadding(),
            contentAlignment = Alignment.TopCenter,
        ) {
            AndroidView(
                modifier = Modifier.fillMaxSize(),
                factory = { ctx ->
                    WebView(ctx).apply {
                        // Scripts and DOM storage are switched on so that pages using them can run
                        // inside the help view.
                        settings.javaScriptEnabled = true
                        settings.domStorageEnabled = true
                        // White background, like a normal web page.
                        setBackgroundColor(android.graphics.Color.WHITE)
                        webViewClient = object : WebViewClient() {
                            override fun doUpdateVisitedHistory(view: WebView, url: String?, isReload: Boolean) {
                                // Runs after each history change, reloads included, so reading
                                // canGoBack here keeps the close icon in step with the view.
                                canGoBack.value = view.canGoBack()
                            }

                            override fun onReceivedError(
                                view: WebView,
                                request: WebResourceRequest,
                                error: WebResourceError,
                            ) {
                                // Only a failure of the page itself raises the panel. A failed
                                // sub-resource, such as an image, leaves the page showing.
                                if (request.isForMainFrame) {
                                    failed.value = true
                                }
                            }

                            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                                val url = request.url
                                if (url.scheme == "http" || url.scheme == "https") {
                                    // Returning false lets the WebView load web links itself,
                                    // which keeps them inside Help and in its history.
                                    return false
                                }
                                // Other links (mail, phone, ...) are handed to the matching app.
                                try {
                                    // The NEW_TASK flag allows starting an activity from a context
                                    // that may not be an Activity.
                                    ctx.startActivity(
                                        Intent(Intent.ACTION_VIEW, url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                                    )
                                } catch (e: ActivityNotFoundException) {
                                    // No app can open this link; stay on the page.
                                }
                                // Returning true stops the WebView from trying to load a non-web
                                // scheme, whether or not an app accepted the link.
                                return true
                            }
                        }
                        // Page load progress drives the bar above.
                        webChromeClient = object : WebChromeClient() {
                            override fun onProgressChanged(view: WebView, newProgress: Int) {
                                progress.intValue = newProgress
                            }
                        }
                        // The slug is resolved to a URL only here and in the retry path. Later
                        // navigation is left to the WebView.
                        loadUrl(Help.url(slug))
                        // Writing the view into state after loadUrl makes it available to
                        // handleBack and to retry.
                        webView.value = this
                    }
                },
                onRelease = { it.destroy() },
            )

            // A failed load must never strand the user on a blank WebView.
            // Show a visible panel with the app's retry button.
            if (failed.value) {
                // Declared after the AndroidView in the same Box, so it draws on top, and its
                // opaque background hides the WebView beneath it.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(MaterialTheme.colorScheme.background)
                        .padding(32.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp, Alignment.CenterVertically),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Icon(
                        Icons.Rounded.CloudOff,
                        contentDescription = null,
                        modifier = Modifier.size(48.dp),
                        tint = MaterialTheme.colorScheme.onBackground,
                    )
                    Text(
                        stringResource(R.string.help_offline_title),
                        style = MaterialTheme.typography.titleLarge,
                        textAlign = TextAlign.Center,
                    )
                    Text(
                        stringResource(R.string.help_offline_body),
                        style = MaterialTheme.typography.bodyLarge,
                        color = MaterialTheme.colorScheme.onBackground,
                        textAlign = TextAlign.Center,
                    )
                    val retryText = stringResource(R.string.integrations_retry)
                    // The panel is removed as soon as failed is cleared. If the retry fails again,
                    // onReceivedError sets failed once more and the panel returns.
                    BrandButton(
                        text = retryText,
                        onClick = {
                            failed.value = false
                            // Reload the current page, or load the help URL again when nothing
                            // has loaded yet.
                            val view = webView.value
                            if (view != null) {
                                // If the view has no URL recorded, reload would have nothing to
                                // repeat, so the help URL is loaded again. If the view is still
                                // null, the click only hides the panel.
                                if (view.url.isNullOrEmpty()) {
                                    view.loadUrl(Help.url(slug))
                                } else {
                                    view.reload()
                                }
                            }
                        },
                    )
                }
            }
        }
    }
}
