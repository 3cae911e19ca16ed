package com.britedex.forwarder

import android.content.ComponentName
import android.content.ContextWrapper
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.TestWorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.britedex.forwarder.data.SettingsStore
import com.britedex.forwarder.forward.ForwardSender
import com.britedex.forwarder.network.ApiClient
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.google.mlkit.common.internal.MlKitInitProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.BackendStub
import stubs.TelegramStub
import stubs.WebhookStub
import java.io.File
import java.time.Duration

/** The stand-ins from stubs/, started once for the tests' JVM; the app is pointed at them. */
object Stubs {
    val backend: BackendStub by lazy {
        BackendStub().also { System.setProperty(ApiClient.BASE_URL_PROPERTY, it.url) }
    }
    val telegram: TelegramStub by lazy {
        TelegramStub().also { System.setProperty(ForwardSender.TELEGRAM_URL_PROPERTY, it.url) }
    }
    val webhooks: WebhookStub by lazy { WebhookStub() }
}

/**
 * An SMS-DELIVER PDU from [sender] (a number) with [userData], in UCS-2 unless [dcs] says
 * otherwise, and an optional user-data [header].
 */
fun deliverPdu(sender: String, userData: ByteArray, header: ByteArray? = null, dcs: Int = 0x08): ByteArray {
    val digits = sender.removePrefix("+")
    val swapped = (if (digits.length % 2 == 1) digits + "F" else digits).chunked(2).map { "${it[1]}${it[0]}".toInt(16).toByte() }
    val address = byteArrayOf(digits.length.toByte(), (if (sender.startsWith("+")) 0x91 else 0x81).toByte()) + swapped
    val ud = (header?.let { byteArrayOf(it.size.toByte()) + it } ?: byteArrayOf()) + userData
    // 16 December 2026, 12:00:00 UTC, as swapped decimal digits.
    val timestamp = byteArrayOf(0x62, 0x21, 0x61, 0x21, 0, 0, 0)
    val firstOctet = if (header != null) 0x44 else 0x04
    return byteArrayOf(0, firstOctet.toByte()) + address + byteArrayOf(0, dcs.toByte()) + timestamp +
        byteArrayOf(ud.size.toByte()) + ud
}

/**
 * The app as [BriteDexApp] built it, with the backend pointed at the stand-in. Robolectric starts
 * no content provider, so this starts the manifest's ML Kit provider as the system would, and puts
 * WorkManager in its test mode in place of the start-up provider's initialiser (WorkManager is one
 * per process, while each test has an application of its own).
 */
fun app(): BriteDexApp {
    Stubs.backend
    val app = RuntimeEnvironment.getApplication() as BriteDexApp
    val configuration = Configuration.Builder().build()
    WorkManagerImpl.setDelegate(TestWorkManagerImpl(app, configuration, WorkManagerTaskExecutor(configuration.taskExecutor)))
    // ML Kit keeps its context for the process, across tests.
    if (runCatching { MlKitContext.getInstance() }.isFailure) {
        Robolectric.setupContentProvider(MlKitInitProvider::class.java, "${app.packageName}.mlkitinitprovider")
    }
    return app
}

/**
 * Makes the AppCompat activity that hosts a screen under test known to Robolectric's package
 * manager (it resolves only known activities), after [app] has set the app up. Screens are hosted
 * in an AppCompat activity, as MainActivity is one, so that the app's language applies.
 */
class ScreenHostRule : TestWatcher() {
    override fun starting(description: Description) {
        val app = app()
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, AppCompatActivity::class.java))
    }
}

/** The backend client of another install: a phone with settings of its own. */
fun otherInstall(name: String): ApiClient {
    Stubs.backend
    val app = RuntimeEnvironment.getApplication()
    val phone = object : ContextWrapper(app) {
        override fun getFilesDir() = File(app.filesDir, name).apply { mkdirs() }
        override fun getApplicationContext() = this
    }
    return ApiClient(OkHttpClient(), SettingsStore(phone))
}

/**
 * Runs [block] off the main thread while the main looper runs, as the app's own coroutines on the
 * main thread need (a test's runBlocking would hold them up, and them the test).
 */
fun <T> runWithApp(block: suspend CoroutineScope.() -> T): T {
    val result = CoroutineScope(Dispatchers.IO).async(block = block)
    waitFor { result.isCompleted }
    return runBlocking { result.await() }
}

/**
 * Waits, as [ComposeTestRule.waitUntil] does, for [done]; but also runs the main looper and lets
 * its clock move, for the app's own work there, which Compose's waiting leaves alone.
 */
fun ComposeTestRule.waitFor(done: () -> Boolean) = waitUntil(10_000) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    done()
}

/** Whether a node shows [text], as all or part of its text. */
fun ComposeTestRule.shows(text: String) = onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

/** Waits until a node shows [text]. */
fun ComposeTestRule.waitForText(text: String) = waitFor { shows(text) }

/**
 * Runs the main looper, and lets its clock move as a device's would, until [done] holds: for work
 * that the app runs on the main thread, which Robolectric runs only when asked.
 */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }
}
