/*
 * Holds three shared composable lambdas: a medium-weight text for a new-forward label, a plus icon
 * with no description, and a help icon enlarged to 28dp with a localised label. Each lives in an
 * object field, so compositions reuse one instance. Each follows the same pattern: check whether
 * it may skip, optionally open a trace section, emit its single element and close the trace. No
 * lambda depends on another's state, so they can be used in any order.
 */
package com.britedex.forwarder.ui.home

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Help
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.britedex.forwarder.R

// Referenced lambdas are emitted here so Compose reuses them across
// recompositions instead of allocating fresh instances each pass.
internal object `ComposableSingletons$HomeScreenKt` {

    internal val `lambda$1722668907` = composableLambdaInstance(
        1722668907, false,
        @Composable { composer: Composer, changed: Int ->
            var tmp0 = changed
            sourceInformation(composer, "C133@6369L41,133@6364L82:HomeScreen.kt#6qav8m")
            // The 0b0011 mask keeps the low two bits of changed, and a value of 0b10 lets the
            // composer skip. Bit 0 is passed separately so the composer can force the body to run.
            if (composer.shouldExecute(tmp0 and 0b0011 != 0b0010, tmp0 and 1)) {
                if (isTraceInProgress()) {
                    androidx.compose.runtime.traceEventStart(1722668907, tmp0, -1, "com.britedex.forwarder.ui.home.ComposableSingletons${'$'}HomeScreenKt.lambda$1722668907.<anonymous> (HomeScreen.kt:133)")
                }
                // FontWeight.Medium sets only the weight; size, colour and other style come from
                // the surrounding LocalTextStyle and content colour.
                Text(text = stringResource(R.string.home_new_forward), fontWeight = FontWeight.Medium)
                if (isTraceInProgress()) { androidx.compose.runtime.traceEventEnd() }
            } else {
                composer.skipToGroupEnd()
            }
        },
    )

    internal val `lambda$-318006198` = composableLambdaInstance(
        -318006198, false,
        @Composable { composer: Composer, changed: Int ->
            var tmp0 = changed
            sourceInformation(composer, "C132@6281L50:HomeScreen.kt#6qav8m")
            if (composer.shouldExecute(tmp0 and 0b0011 != 0b0010, tmp0 and 1)) {
                if (isTraceInProgress()) {
                    androidx.compose.runtime.traceEventStart(-318006198, tmp0, -1, "com.britedex.forwarder.ui.home.ComposableSingletons${'$'}HomeScreenKt.lambda$-318006198.<anonymous> (HomeScreen.kt:132)")
                }
                Icon(
                    imageVector = Icons.Rounded.Add,
                    contentDescription = null,
                )
                if (isTraceInProgress()) { androidx.compose.runtime.traceEventEnd() }
            } else {
                composer.skipToGroupEnd()
            }
        },
    )

    internal val `lambda$-1726738487` = composableLambdaInstance(
        -1726738487, false,
        @Composable { composer: Composer, changed: Int ->
            var tmp0 = changed
            sourceInformation(composer, "C150@7210L35,150@7144L135:HomeScreen.kt#6qav8m")
            if (composer.shouldExecute(tmp0 and 0b0011 != 0b0010, tmp0 and 1)) {
                if (isTraceInProgress()) {
                    androidx.compose.runtime.traceEventStart(-1726738487, tmp0, -1, "com.britedex.forwarder.ui.home.ComposableSingletons${'$'}HomeScreenKt.lambda$-1726738487.<anonymous> (HomeScreen.kt:150)")
                }
                Icon(
                    imageVector = Icons.AutoMirrored.Rounded.Help,
                    contentDescription = stringResource(R.string.help_title),
                    modifier = Modifier
                        .size(28.dp),
                )
                // This closes the trace section opened above, which exists only when tracing was
                // already active.
                if (isTraceInProgress()) { androidx.compose.runtime.traceEventEnd() }
            } else {
                composer.skipToGroupEnd()
            }
        },
    )
}
