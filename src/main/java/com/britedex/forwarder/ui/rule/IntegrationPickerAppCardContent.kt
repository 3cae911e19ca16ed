/*
 * Lays out the inner content of one picker card: a row holding the integration icon, a column with
 * the name and an optional description, an optional Pro tag and a trailing icon. invoke is the
 * only entry point and builds all of it only when the check at its top passes. Each layout node,
 * the row and then the nested column, follows the same sequence: compute the modifier and measure
 * policy, gather the key hash, locals and materialized modifier, then write them through an
 * updater. The description and the Pro tag are the only conditional parts, each wrapped in its own
 * composer.V and composer.J pair.
 */
package com.britedex.forwarder.ui.rule

import androidx.compose.foundation.layout.e0
import androidx.compose.foundation.layout.g0
import androidx.compose.foundation.layout.h0
import androidx.compose.foundation.layout.j0
import androidx.compose.foundation.layout.k0
import androidx.compose.foundation.layout.p
import androidx.compose.material.icons.automirrored.rounded.c
import androidx.compose.material3.o
import androidx.compose.material3.p0
import androidx.compose.runtime.e
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.ui.b
import androidx.compose.ui.f
import androidx.compose.ui.unit.a

import com.britedex.forwarder.data.Integration
import com.britedex.forwarder.ui.IntegrationUiKt
import com.britedex.forwarder.ui.components.ComponentsKt

// Card content for one integration in the picker: icon, name, optional description,
// a Pro tag for premium integrations when the user has no premium, and a trailing arrow.
internal class IntegrationPickerAppCardContent(
    private val integration: Integration,
    private val premium: Boolean,
) : Function3<p, g, Int, Unit> {

    override fun invoke(scope: p, composer: g, changed: Int) {
        h.e(composer, "C282@14278L743:RuleScreen.kt#6q4cy1")
        // The first argument is false only when the 0x11 bits of changed equal 16; for example
        // changed = 16 gives 16 and 0x11 = 16, while changed = 0 gives 0, so the body runs.
        if (composer.B((changed and 0x11) != 16, changed and 1)) {
            if (h.c()) {
                h.i(-961596093, changed, -1,
                    "com.britedex.forwarder.ui.rule.IntegrationPicker.<anonymous>.<anonymous>.<anonymous>.<anonymous> (RuleScreen.kt:282)")
            }
            // The row's modifier and vertical alignment are computed first because the measure
            // policy below takes the alignment as an input.
            val rowModifier = androidx.compose.foundation.layout.b0.h(f.a_4, a.d(14f))
            val verticalAlignment = b.a_4.d()
            h.g(composer, 844473419,
                "CC(Row)N(modifier,horizontalArrangement,verticalAlignment,content)99@5132L58,100@5195L131:Row.kt#2w3rfo")
            val rowMeasurePolicy = e0.a(androidx.compose.foundation.layout.f.a_4.b(), verticalAlignment, composer, 48)
            h.g(composer, -1159599143, "CC(Layout)N(content,modifier,measurePolicy)81@3362L27,84@3528L415:Layout.kt#80mrfh")
            // Key hash, locals, materialized modifier and factory are collected before the node
            // exists; each is used only by the updater writes that follow.
            val rowKeyHash = e.a(composer, 0).hashCode()
            val rowLocals = composer.F()
            val rowMaterialized = androidx.compose.ui.e.c(composer, rowModifier)
            val rowFactory = androidx.compose.ui.node.a.d.b()
            h.g(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)410@16216L9:Composables.kt#9igjgp")
            if (composer.t() !is androidx.compose.runtime.a) {
                e.c()
            }
            composer.r()
            // rowFactory is passed on only when composer.l() is true; otherwise composer.I() runs
            // and the factory goes unused.
            if (composer.l()) {
                composer.v(rowFactory)
            } else {
                composer.I()
            }
            // Five writes follow, each pairing one gathered value with its own setter from
            // androidx.compose.ui.node.a.d; the b0.b call takes no value.
            val rowUpdater = androidx.compose.runtime.b0.a(composer)
            androidx.compose.runtime.b0.c(rowUpdater, rowMeasurePolicy, androidx.compose.ui.node.a.d.d())
            androidx.compose.runtime.b0.c(rowUpdater, rowLocals, androidx.compose.ui.node.a.d.f())
            androidx.compose.runtime.b0.c(rowUpdater, rowKeyHash, androidx.compose.ui.node.a.d.c())
            androidx.compose.runtime.b0.b(rowUpdater, androidx.compose.ui.node.a.d.a())
            androidx.compose.runtime.b0.c(rowUpdater, rowMaterialized, androidx.compose.ui.node.a.d.e())
            h.g(composer, 1456264949, "C101@5240L9:Row.kt#2w3rfo")
            // iconScope is needed later to build the column's modifier, with 1.0f.
            val iconScope = h0.a as g0
            h.g(composer, 1163302994,
                "C283@14377L32,284@14430L29,285@14480L338,291@14974L11,291@14895L108:RuleScreen.kt#6q4cy1")
            // The icon gets the fixed 48f size and comes first in the row, so the text column
            // starts after it.
            IntegrationUiKt.IntegrationIcon_uFdPcIQ(integration, a.d(48f), false, composer, Integration.`$stable` or 0x30, 4)
            // Uses the same 14f value as the row's modifier, placed between the icon and the text
            // column.
            k0.a(j0.n(f.a_4, a.d(14f)), composer, 6)
            val columnModifier = iconScope.b(f.a_4, 1.0f)
            h.g(composer, 1341605231,
                "CC(Column)N(modifier,verticalArrangement,horizontalAlignment,content)87@4450L61,88@4516L134:Column.kt#2w3rfo")
            // The column repeats the row's node sequence, with its own measure policy built from
            // the values given here.
            val columnMeasurePolicy = androidx.compose.foundation.layout.n.a(androidx.compose.foundation.layout.f.a_4.c(),
                b.a_4.f(), composer, 0)
            h.g(composer, -1159599143, "CC(Layout)N(content,modifier,measurePolicy)81@3362L27,84@3528L415:Layout.kt#80mrfh")
            val columnKeyHash = e.a(composer, 0).hashCode()
            val columnLocals = composer.F()
            val columnMaterialized = androidx.compose.ui.e.c(composer, columnModifier)
            val columnFactory = androidx.compose.ui.node.a.d.b()
            h.g(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)410@16216L9:Composables.kt#9igjgp")
            if (composer.t() !is androidx.compose.runtime.a) {
                e.c()
            }
            composer.r()
            if (composer.l()) {
                composer.v(columnFactory)
            } else {
                composer.I()
            }
            val columnUpdater = androidx.compose.runtime.b0.a(composer)
            androidx.compose.runtime.b0.c(columnUpdater, columnMeasurePolicy, androidx.compose.ui.node.a.d.d())
            androidx.compose.runtime.b0.c(columnUpdater, columnLocals, androidx.compose.ui.node.a.d.f())
            androidx.compose.runtime.b0.c(columnUpdater, columnKeyHash, androidx.compose.ui.node.a.d.c())
            androidx.compose.runtime.b0.b(columnUpdater, androidx.compose.ui.node.a.d.a())
            androidx.compose.runtime.b0.c(columnUpdater, columnMaterialized, androidx.compose.ui.node.a.d.e())
            h.g(composer, 2093002350, "C89@4564L9:Column.kt#2w3rfo")
            h.g(composer, 1932084532, "C286@14546L4,286@14574L10,286@14534L63,287@14644L4:RuleScreen.kt#6q4cy1")
            // The name is always shown; only the description below is optional.
            p0.b(IntegrationUiKt.getText(integration.name, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null,
                null, 0L, 0, false, 0, 0, null, androidx.compose.material3.p.a.d(composer, 6).n(), composer, 0, 0, 131070)
            // The text is resolved before the blank check, so getText runs in every composition
            // even when nothing is shown; isBlank also hides whitespace-only text, so "  " adds no
            // line.
            val description = IntegrationUiKt.getText(integration.description, composer, 0)
            // The description line is only shown when there is text to show
            if (!description.isBlank()) {
                // Each branch uses its own key for composer.V, and composer.J after the if/else
                // runs on both paths.
                composer.V(1932237330)
                h.e(composer, "288@14723L10,288@14767L11,288@14693L103")
                val descriptionStyle = androidx.compose.material3.p.a.d(composer, 6).c()
                // The description uses p.a.a(composer, 6).d(), the same value the trailing icon
                // uses.
                p0.b(description, null, androidx.compose.material3.p.a.a(composer, 6).d(), null, 0L, null, null, null, 0L, null, null,
                    0L, 0, false, 0, 0, null, descriptionStyle, composer, 0, 0, 131066)
            } else {
                composer.V(1932336313)
            }
            // Five h.f calls and one composer.S() follow the column, matching the five h.g calls
            // and the composer.r() made when the column began; the row's closing block below
            // mirrors this, so adding one side of a pair without the other breaks the match.
            composer.J()
            h.f(composer)
            h.f(composer)
            composer.S()
            h.f(composer)
            h.f(composer)
            h.f(composer)
            // The tag shows only for a premium integration when premium is false; with premium =
            // true no tag is shown, whatever the integration.
            if (integration.premium && !premium) {
                composer.V(-2040669049)
                h.e(composer, "290@14866L8")
                ComponentsKt.ProTag(null, composer, 0, 1)
            } else {
                composer.V(1163776611)
            }
            composer.J()
            // The trailing icon comes after the optional tag, so it stays last in the row.
            o.b(c.a(androidx.compose.material.icons.a.a_2.a_3.a), null, null,
                androidx.compose.material3.p.a.a(composer, 6).d(), composer, 48, 4)
            h.f(composer)
            h.f(composer)
            composer.S()
            h.f(composer)
            h.f(composer)
            h.f(composer)
            // h.h is guarded by the same h.c() check as the h.i call at the start.
            if (h.c()) {
                h.h()
            }
            return
        }
        // Reached only when the opening check fails; then none of the row's contents are built.
        composer.y()
    }
}
