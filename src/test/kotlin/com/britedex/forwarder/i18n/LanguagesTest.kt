package com.britedex.forwarder.i18n

import androidx.appcompat.app.AppCompatActivity
import com.britedex.forwarder.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LanguagesTest {

    @Test
    fun frenchIsStoredAppliedAndUsedForStrings() {
        // On Android 13 and later AppCompat applies app locales through a running activity.
        Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val context = RuntimeEnvironment.getApplication()

        Languages.set(context, AppLanguage.FRENCH)

        assertEquals(AppLanguage.FRENCH, Languages.current(context))
        assertEquals("fr", appLanguageCode())
        // Read through the aapt-built resources by the id that R.java gives.
        assertEquals("Langue du système", context.str(R.string.language_system))
    }
}
