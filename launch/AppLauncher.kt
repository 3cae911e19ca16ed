// The app's start here. The app's host on these machines is Robolectric, so this runs it there the
// way a launcher does: Robolectric creates BriteDexApp from the manifest, this starts the
// manifest's content providers as the system would, launches the launcher activity and lets it
// run against the stand-ins from stubs/, then saves a screenshot of what it shows to
// target/app-screenshot.png. It is not a test: `mvn test` leaves it out, and the README's start
// command runs it (-Dtest=AppLauncher; -Dlaunch.seconds sets how long it runs, 5 by default).
package launch

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import com.britedex.forwarder.BriteDexApp
import com.britedex.forwarder.forward.ForwardSender
import com.britedex.forwarder.network.ApiClient
import com.google.mlkit.common.internal.MlKitInitProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.BackendStub
import stubs.GoogleSignInStub
import stubs.TelegramStub
import java.io.File
import java.time.Duration

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@RunWith(RobolectricTestRunner::class)
class AppLauncher {

    @Test
    fun launch() {
        val backend = BackendStub()
        System.setProperty(ApiClient.BASE_URL_PROPERTY, backend.url)
        val telegram = TelegramStub()
        System.setProperty(ForwardSender.TELEGRAM_URL_PROPERTY, telegram.url)
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        Robolectric.setupContentProvider(MlKitInitProvider::class.java, "${app.packageName}.mlkitinitprovider")

        // No Google sign-in exists here: the run hands the app the stand-in's account.
        (app as BriteDexApp).container.account.credentials = GoogleSignInStub("run@example.com", "Run")

        val launcherIntent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        ActivityScenario.launch<Activity>(launcherIntent).use { scenario ->
            val end = System.currentTimeMillis() + (System.getProperty("launch.seconds")?.toLong() ?: 5) * 1000
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(20)
            }
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val screen = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(screen))
                val file = File("target/app-screenshot.png")
                file.outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("The app ran for its start; its screen is in ${file.absolutePath}")
            }
        }
        telegram.close()
        backend.close()
    }
}
