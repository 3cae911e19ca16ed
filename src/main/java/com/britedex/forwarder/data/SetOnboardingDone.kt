/*
 * Sets the onboarding flag to true, and nothing here sets it back.
 */
package com.britedex.forwarder.data

suspend fun SettingsStore.setOnboardingDone() = edit { it[SettingsStore.Keys.onboardingDone] = true }
