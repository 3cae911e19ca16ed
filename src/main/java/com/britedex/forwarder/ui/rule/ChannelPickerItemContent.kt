/*
 * Draws one cell of a lazy grid of ChannelType entries. Each invoke first folds the checks on
 * scope and index into the changed bits. When B returns true, it looks up the channel at index and
 * builds an AppCard whose click calls onPick with that channel. The card holds a column: a row
 * with ChannelBadge, an element built with 1.0f and the optional ProTag, then an element sized 14,
 * the short label and the description. Every opening call on a composer (h.g, r, V) is closed
 * later in reverse order, so any added or moved step has to keep that pairing.
 */
package com.britedex.forwarder.ui.rule

import androidx.compose.foundation.layout.b0
import androidx.compose.foundation.layout.e0
import androidx.compose.foundation.layout.g0
import androidx.compose.foundation.layout.h0
import androidx.compose.foundation.layout.j0
import androidx.compose.foundation.layout.k0
import androidx.compose.foundation.layout.n
import androidx.compose.foundation.layout.p
import androidx.compose.foundation.layout.q
import androidx.compose.material3.p0
import androidx.compose.runtime.e
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.ui.b
import androidx.compose.ui.f
import androidx.compose.ui.unit.a
import com.britedex.forwarder.data.ChannelType
import com.britedex.forwarder.ui.ChannelUiKt
import com.britedex.forwarder.ui.components.ComponentsKt
import androidx.compose.foundation.lazy.grid.d

/**
 * items is read by index with no bounds check, so each index passed in must lie within items.
 * premium is read only inside the card content.
 */
class ChannelPickerItemContent(
    private val items: List<ChannelType>,
    private val onPick: (ChannelType) -> Unit,
    private val premium: Boolean,
) : (d, Int, g, Int) -> Unit {
    override fun invoke(scope: d, index: Int, composer: g, changed: Int) {
        var mutableChanged = changed
        h.e(composer, "CN(it)684@31404L22:LazyGridDsl.kt#7791vq")
        // Bits 6 describe scope: when the caller set neither, 4 is added if composer.U(scope)
        // returns true and 2 otherwise. Bits 48 are handled the same way for index, adding 32 or
        // 16.
        if ((mutableChanged and 6) == 0) {
            mutableChanged = mutableChanged or if (composer.U(scope)) 4 else 2
        }
        if ((mutableChanged and 48) == 0) {
            mutableChanged = mutableChanged or if (composer.h(index)) 32 else 16
        }
        // 147 masks bits 1, 2, 16 and 128. Example: a caller passing 0 with both checks false
        // gives 2 or 16 = 18, and 18 and 147 = 18, which is not 146, so the first argument is
        // true. It is false only when bits 2, 16 and 128 are set and bit 1 is clear. The second
        // argument is bit 1 alone.
        if (composer.B(mutableChanged and 147 != 146, mutableChanged and 1)) {
            if (h.c()) {
                h.i(-1117249557, mutableChanged, -1, "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:684)")
            }
            // An index outside items throws IndexOutOfBoundsException here.
            val type = items[index]
            composer.V(-921330471)
            h.e(composer, "CN(type)*180@9376L16,180@9430L749,180@9358L821:RuleScreen.kt#6q4cy1")
            val cardModifier = j0.d(f.a_4, 0.0f, 1, null)
            h.g(composer, -168267899, "CC(remember):RuleScreen.kt#9igjgp")
            // invalid is true when the check on onPick or the check on type.ordinal returns true.
            // Together with the stored slot value, it decides whether onClick is rebuilt.
            val invalid = composer.U(onPick) or composer.h(type.ordinal)
            var onClick = composer.f()
            // A new lambda is created and stored with L when invalid is true or when the value
            // read by f equals g.a_4.a(). Otherwise the lambda read by f is reused, which is why
            // it is cast to () -> Unit below.
            if (invalid || onClick == g.a_4.a()) {
                onClick = { onPick(type) }
                composer.L(onClick)
            }
            h.f(composer)
            ComponentsKt.AppCard_T042LqI(
                cardModifier,
                onClick as () -> Unit,
                0L,
                false,
                androidx.compose.runtime.internal.b.c(932296775, true, { cardScope: p, composer2: g, cardChanged: Int ->
                    h.e(composer2, "C181@9448L717:RuleScreen.kt#6q4cy1")
                    // This follows the same pattern for the card content. 17 masks bits 1 and 16,
                    // so a cardChanged with bit 16 set and bit 1 clear passes false first.
                    if (composer2.B(cardChanged and 17 != 16, cardChanged and 1)) {
                        if (h.c()) {
                            h.i(932296775, cardChanged, -1, "com.britedex.forwarder.ui.rule.ChannelPicker.<anonymous>.<anonymous>.<anonymous>.<anonymous> (RuleScreen.kt:181)")
                        }
                        val columnModifier = b0.h(f.a_4, a.d(16.0f))
                        // These local copies of type and premium are what the column and row below
                        // read.
                        val channelType = type
                        val userPremium = premium

                        h.g(composer2,  1341605231, "CC(Column)N(modifier,verticalArrangement,horizontalAlignment,content)87@4450L61,88@4516L134:Column.kt#2w3rfo")
                        val columnMeasurePolicy = n.a(androidx.compose.foundation.layout.f.a_4.c(), b.a_4.f(), composer2, 0)
                        h.g(composer2,  -1159599143, "CC(Layout)N(content,modifier,measurePolicy)81@3362L27,84@3528L415:Layout.kt#80mrfh")
                        // Long.hashCode xors the high and low 32 bits of the Long returned by e.a.
                        val compositeKey = java.lang.Long.hashCode(e.a(composer2, 0))
                        val localMap = composer2.F()
                        val materializedModifier = androidx.compose.ui.e.c(composer2, columnModifier)
                        val factory = androidx.compose.ui.node.a.d.b()
                        h.g(composer2,  -553112988, "CC(ReusableComposeNode)N(factory,update,content)410@16216L9:Composables.kt#9igjgp")
                        // Column and row nodes are set up in the same order: the optional e.c
                        // call, then r, then v(factory) when l() is true or I() otherwise, then
                        // the updater calls. Each r here is matched by an S further down.
                        if (composer2.t() !is androidx.compose.runtime.a) e.c()
                        composer2.r()
                        if (composer2.l()) composer2.v(factory) else composer2.I()
                        var columnUpdater = androidx.compose.runtime.b0.a(composer2)
                        androidx.compose.runtime.b0.c(columnUpdater, columnMeasurePolicy, androidx.compose.ui.node.a.d.d())
                        androidx.compose.runtime.b0.c(columnUpdater, localMap, androidx.compose.ui.node.a.d.f())
                        androidx.compose.runtime.b0.c(columnUpdater, compositeKey, androidx.compose.ui.node.a.d.c())
                        androidx.compose.runtime.b0.b(columnUpdater, androidx.compose.ui.node.a.d.a())
                        androidx.compose.runtime.b0.c(columnUpdater, materializedModifier, androidx.compose.ui.node.a.d.e())
                        h.g(composer2,  2093002350, "C89@4564L9:Column.kt#2w3rfo")

                        val columnScope = q.a as p
                        h.g(composer2,  -204588371, "C182@9502L234,187@9757L30,188@9818L10,188@9852L10,188@9808L67,190@9931L11,191@9990L10,192@10058L11,189@9896L251:RuleScreen.kt#6q4cy1")

                        val verticalAlignment = b.a_4.g()
                        val rowModifier = f.a_4

                        h.g(composer2,  844473419, "CC(Row)N(modifier,horizontalArrangement,verticalAlignment,content)99@5132L58,100@5195L131:Row.kt#2w3rfo")
                        val rowMeasurePolicy = e0.a(androidx.compose.foundation.layout.f.a_4.b(), verticalAlignment, composer2, 48)
                        h.g(composer2,  -1159599143, "CC(Layout)N(content,modifier,measurePolicy)81@3362L27,84@3528L415:Layout.kt#80mrfh")
                        val rowCompositeKey = java.lang.Long.hashCode(e.a(composer2, 0))
                        val rowLocalMap = composer2.F()
                        val rowMaterializedModifier = androidx.compose.ui.e.c(composer2, rowModifier)
                        val rowFactory = androidx.compose.ui.node.a.d.b()
                        h.g(composer2,  -553112988, "CC(ReusableComposeNode)N(factory,update,content)410@16216L9:Composables.kt#9igjgp")
                        if (composer2.t() !is androidx.compose.runtime.a) e.c()
                        composer2.r()
                        if (composer2.l()) composer2.v(rowFactory) else composer2.I()
                        var rowUpdater = androidx.compose.runtime.b0.a(composer2)
                        androidx.compose.runtime.b0.c(rowUpdater, rowMeasurePolicy, androidx.compose.ui.node.a.d.d())
                        androidx.compose.runtime.b0.c(rowUpdater, rowLocalMap, androidx.compose.ui.node.a.d.f())
                        androidx.compose.runtime.b0.c(rowUpdater, rowCompositeKey, androidx.compose.ui.node.a.d.c())
                        androidx.compose.runtime.b0.b(rowUpdater, androidx.compose.ui.node.a.d.a())
                        androidx.compose.runtime.b0.c(rowUpdater, rowMaterializedModifier, androidx.compose.ui.node.a.d.e())
                        h.g(composer2,  1456264949, "C101@5240L9:Row.kt#2w3rfo")

                        val rowScope = h0.a as g0
                        h.g(composer2,  1185591619, "C183@9567L32,184@9624L27:RuleScreen.kt#6q4cy1")

                        ComponentsKt.ChannelBadge_uFdPcIQ(channelType, a.d(40.0f), false, composer2, 48, 4)
                        // This element, built from g0.b on rowScope with 1.0f, sits between the
                        // badge and the optional tag.
                        k0.a(g0.b(rowScope, androidx.compose.ui.f.a_4, 1.0f, false, 2, null), composer2, 0)
                        // Pro tag only for premium channels when the user is not premium
                        if (channelType.premium && !userPremium) {
                            // Each branch passes V its own key, and the J after the branch closes
                            // whichever one ran, so both outcomes leave the nesting balanced.
                            composer2.V(1285175189)
                            h.e(composer2, "185@9706L8")
                            ComponentsKt.ProTag(null, composer2, 0, 1)
                        } else {
                            composer2.V(1185732885)
                        }
                        composer2.J()
                        // These calls close the row's h.g calls and its r call, in reverse order.
                        // Everything emitted after them belongs to the column, not the row.
                        h.f(composer2)
                        h.f(composer2)
                        composer2.S()
                        h.f(composer2)
                        h.f(composer2)
                        h.f(composer2)
                        k0.a(j0.e(f.a_4, a.d(14.0f)), composer2, 6)
                        // The short label and the description both come from ChannelUiKt for the
                        // same type. Their styles are read from androidx.compose.material3.p.a
                        // with argument 6.
                        p0.b(ChannelUiKt.getShortLabel(type, composer2, 0), null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, androidx.compose.material3.p.a.d(composer2, 6).n(), composer2, 0, 0, 131070)
                        val description = ChannelUiKt.getDescription(type, composer2, 0)
                        val descriptionStyle = androidx.compose.material3.p.a.d(composer2, 6).c()
                        p0.b(description, null, androidx.compose.material3.p.a.a(composer2, 6).d(), null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 2, null, descriptionStyle, composer2, 0, 196608, 98298)
                        // These calls close the column's h.g calls and its r call, mirroring the
                        // row's closing sequence above.
                        h.f(composer2)
                        h.f(composer2)
                        composer2.S()
                        h.f(composer2)
                        h.f(composer2)
                        h.f(composer2)
                        if (h.c()) {
                            h.h()
                        }
                    } else {
                        // Only y runs on this path; none of the column, row, badge or text calls
                        // are made.
                        composer2.y()
                    }
                }, composer, 54),
                composer,
                24582,
                12
            )
            // This closes the V opened with -921330471 before the card was built.
            composer.J()
            if (h.c()) {
                h.h()
            }
        } else {
            // As in the inner else, no item lookup or AppCard call happens on this path.
            composer.y()
        }
    }
}
