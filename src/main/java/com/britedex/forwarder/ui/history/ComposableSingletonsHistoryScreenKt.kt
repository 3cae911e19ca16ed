/*
 * Holds one shared composable lambda that draws an outlined delete icon, labelled for
 * accessibility by the history_cd_clear string. Storing it in an object field means each
 * recomposition reuses one instance instead of allocating a new lambda.
 */
package com.britedex.forwarder.ui.history

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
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
internal object `ComposableSingletons$HistoryScreenKt` {

    internal val `lambda$-714006737` = composableLambdaInstance(
        -714006737, false,
        @Composable { composer: Composer, changed: Int ->
            var tmp0 = changed
            sourceInformation(composer, "C92@4231L41,92@4198L75:HistoryScreen.kt#5yykhl")
            // Skipping happens only when the composer permits it. The skipToGroupEnd call in the
            // else branch then leaves the icon emitted earlier in place, so the group structure
            // stays consistent.
            if (composer.shouldExecute(tmp0 and 0b0011 != 0b0010, tmp0 and 1)) {
                if (isTraceInProgress()) {
                    androidx.compose.runtime.traceEventStart(-714006737, tmp0, -1, "com.britedex.forwarder.ui.history.ComposableSingletons${'$'}HistoryScreenKt.lambda$-714006737.<anonymous> (HistoryScreen.kt:92)")
                }
                Icon(
                    imageVector = Icons.Outlined.Delete,
                    contentDescription = stringResource(R.string.history_cd_clear),
                )
                if (isTraceInProgress()) { androidx.compose.runtime.traceEventEnd() }
            } else {
                composer.skipToGroupEnd()
            }
        },
    )
}
