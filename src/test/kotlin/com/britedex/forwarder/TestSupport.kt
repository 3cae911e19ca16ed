package com.britedex.forwarder

import android.content.ContextWrapper
import android.os.Looper
import androidx.startup.InitializationProvider
import androidx.work.WorkManager
import com.britedex.forwarder.data.SettingsStore
import com.britedex.forwarder.network.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.BackendStub
import java.io.File

/** The stand-ins from stubs/, started once for the tests' JVM; the app is pointed at them. */
object Stubs {
    val backend: BackendStub by lazy {
        BackendStub().also { System.setProperty(ApiClient.BASE_URL_PROPERTY, it.url) }
    }
}

/**
 * The app as [BriteDexApp] built it, with the backend pointed at the stand-in. Robolectric starts
 * no content provider by itself, so this starts the manifest's start-up provider (WorkManager's
 * initialisation) as the system would.
 */
fun app(): BriteDexApp {
    Stubs.backend
    val app = RuntimeEnvironment.getApplication() as BriteDexApp
    if (!WorkManager.isInitialized()) {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
    }
    return app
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

/** Runs the main looper until [done] holds, for work that the app starts on the main thread. */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
