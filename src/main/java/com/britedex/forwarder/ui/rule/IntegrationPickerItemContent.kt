/*
 * Builds one lazy-list entry: it reads the item at the given index, remembers a click lambda that
 * sends that integration to onPick, and wraps IntegrationPickerAppCardContent in a full-width
 * card.
 */
package com.britedex.forwarder.ui.rule

import androidx.compose.foundation.layout.j0
import androidx.compose.foundation.layout.p
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.ui.f

import com.britedex.forwarder.data.Integration
import com.britedex.forwarder.ui.components.ComponentsKt

// Lazy list item for one integration: a full-width card that reports the pick on click.
internal class IntegrationPickerItemContent(
    private val items: List<*>,
    private val onPick: Function1<Any?, Unit>,
    private val premium: Boolean,
) : Function4<androidx.compose.foundation.lazy.b, Int, g, Int, Unit> {

    override fun invoke(itemScope: androidx.compose.foundation.lazy.b, index: Int, composer: g, changed: Int) {
        h.e(composer, "CN(it)179@8971L22:LazyDsl.kt#428nma")
        // When changed and 6 is 0, composer.U(itemScope) picks 4 or 2; for index, composer.h picks
        // 32 or 16; for example changed = 0 with both false gives dirty = 18.
        var dirty = changed
        if (changed and 6 == 0) {
            dirty = (if (composer.U(itemScope)) 4 else 2) or changed
        }
        if (changed and 0x30 == 0) {
            dirty = dirty or if (composer.h(index)) 32 else 16
        }
        // With dirty = 18, dirty and 0x93 is 18, not 146, so the item body runs.
        if (composer.B(dirty and 0x93 != 146, dirty and 1)) {
            if (h.c()) {
                h.i(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:179)")
            }
            // The cast throws ClassCastException if the list holds anything but Integration.
            val integration = items[index] as Integration
            composer.V(-1328743802)
            h.e(composer, "CN(i)*281@14209L13,281@14260L775,281@14191L844:RuleScreen.kt#6q4cy1")
            val modifier = j0.d(f.a_4)
            h.g(composer, 372779038, "CC(remember):RuleScreen.kt#9igjgp")
            // The lambda is rebuilt when composer.U(onPick) or composer.k(integration) is true, or
            // when composer.f() equals g.a_4.a(); otherwise the stored one is reused.
            val invalid = composer.U(onPick) or composer.k(integration)
            var onClick = composer.f()
            if (invalid || onClick == g.a_4.a()) {
                // Passes the Integration object itself, not its index, to onPick.
                onClick = { onPick.invoke(integration) }
                composer.L(onClick)
            }
            @Suppress("UNCHECKED_CAST")
            val onClickAction = onClick as Function0<Unit>
            h.f(composer)
            // -961596093 is also the key IntegrationPickerAppCardContent passes to h.i.
            @Suppress("UNCHECKED_CAST")
            ComponentsKt.AppCard_T042LqI(modifier, onClickAction, 0L, false,
                androidx.compose.runtime.internal.b.c(-961596093, true,
                    IntegrationPickerAppCardContent(integration, premium), composer, 54) as Function3<p, g, Int, Unit>,
                composer, 24582, 12)
            composer.J()
            if (h.c()) {
                h.h()
            }
            return
        }
        // Reached only when the check above fails; no card is built.
        composer.y()
    }
}
