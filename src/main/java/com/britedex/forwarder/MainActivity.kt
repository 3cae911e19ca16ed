package com.britedex.forwarder

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import com.britedex.forwarder.account.SyncManager
import com.britedex.forwarder.analytics.Analytics
import com.britedex.forwarder.ui.onboarding.OnboardingScreen
import com.britedex.forwarder.ui.theme.BriteDexTheme
import com.britedex.forwarder.ui.theme.brandBlack
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    enableEdgeToEdge()
    setContent {
      BriteDexTheme {
        val settings = container.settings
        val scope = rememberCoroutineScope()
        // Starts as null so nothing is chosen until the stored flag loads, and returning users
        // never see onboarding flash.
        val onboarded = settings.onboardingDone.collectAsState(initial = null)
        when (onboarded.value) {
          null -> Box(modifier = Modifier.fillMaxSize().background(brandBlack))
          false -> {
            // Keyed on Unit, so the screen event fires once per entry into composition, not on
            // every recomposition.
            LaunchedEffect(Unit) { Analytics.screen("onboarding") }
            OnboardingScreen(onFinish = {
              Analytics.onboardingComplete()
              scope.launch { settings.setOnboardingDone() }
            })
          }
          true -> MainShell()
        }
      }
    }
  }

  override fun onResume() {
    super.onResume()
    container.billing.refreshQuietly()
    lifecycleScope.launch { container.integrations.refresh() }

    lifecycleScope.launch {
      // The role is read only after the account refresh finishes, and sync is requested only when
      // a role exists.
      container.account.refresh()
      val role = container.settings.accountRole.first()
      if (role != null) SyncManager.request(this@MainActivity)
    }
  }
}
