package com.britedex.forwarder.ui.theme

// The brand colours of Theme.kt under the names that other files import.
val brandBlack = BrandBlack
val brandOrange = BrandOrange
val brandOrangeSoft = BrandOrangeSoft
val ink2 = Ink2
val success = Success
val danger = Danger
