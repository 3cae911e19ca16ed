/*
 * Holds one shared composable lambda that draws a rounded close icon, labelled for accessibility
 * by the cd_close string. Keeping it in an object field lets every composition reuse the same
 * instance. Its body either renders the icon or skips, with optional trace markers around the
 * rendering.
 */
package com.britedex.forwarder.ui.help

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.ui.res.stringResource

import com.britedex.forwarder.R

// Referenced lambdas are emitted here so Compose reuses them across
// recompositions instead of allocating fresh instances each pass.
internal object `ComposableSingletons$HelpScreenKt` {

    internal val `lambda$-613254206` = composableLambdaInstance(
        -613254206, false,
        @Composable { composer: Composer, changed: Int ->
            var tmp0 = changed
            sourceInformation(composer, "C96@4185L33,96@4159L60:HelpScreen.kt#6qb2o4")
            // The mask keeps the low two bits of changed; the body runs unless they equal 0b10 and
            // the composer allows skipping, in which case the earlier output is kept.
            if (composer.shouldExecute(tmp0 and 0b0011 != 0b0010, tmp0 and 1)) {
                // Both the start and end trace calls are guarded by the same check, so they stay
                // paired.
                if (isTraceInProgress()) {
                    androidx.compose.runtime.traceEventStart(-613254206, tmp0, -1, "com.britedex.forwarder.ui.help.ComposableSingletons${'$'}HelpScreenKt.lambda$-613254206.<anonymous> (HelpScreen.kt:96)")
                }
                Icon(
                    imageVector = Icons.Rounded.Close,
                    contentDescription = stringResource(R.string.cd_close),
                )
                if (isTraceInProgress()) { androidx.compose.runtime.traceEventEnd() }
            } else {
                composer.skipToGroupEnd()
            }
        },
    )
}
