/*
 * Holds the captured values for one of two composable lambdas and runs the matching body when
 * Compose calls invoke with a composer and its change flags. The kind byte, set by whichever
 * constructor was used, decides how the three shared Object fields are cast back in invoke, while
 * both bodies read the two boolean fields. Each body skips its work when the composer says there
 * is nothing to execute. Otherwise it brackets its call with trace start and end markers while
 * tracing is active.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

// kind 0: navigation bar item label, kind 1: outlined text field container
public final class ButtonContentLambda implements Function2 {
    /**
     * Set to 0 by the first constructor and 1 by the second; invoke sends any value other than 0
     * to the default branch.
     */
    public final byte kind;
    public final boolean enabled;
    public final boolean selected;
    /**
     * These three fields change type with kind: colors, spec and label for kind 0, and interaction
     * source, text field colors and shape for kind 1. The casts in invoke must match this layout.
     */
    public final Object state;
    public final Object animationSpec;
    public final Object content;

    public ButtonContentLambda(androidx.compose.material3.r colors, boolean selected, boolean enabled,
            ColorAnimationSpec animationSpec, Function2 content) {
        this.kind = 0;
        this.state = colors;
        this.selected = selected;
        this.enabled = enabled;
        this.animationSpec = animationSpec;
        this.content = content;
    }

    public ButtonContentLambda(boolean selected, boolean enabled,
            androidx.compose.foundation.interaction.a interactionSource, androidx.compose.material3.o0 textFieldColors,
            androidx.compose.ui.graphics.i shape) {
        this.kind = 1;
        this.selected = selected;
        this.enabled = enabled;
        this.state = interactionSource;
        this.animationSpec = textFieldColors;
        this.content = shape;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        Object content = this.content;
        Object animationSpec = this.animationSpec;
        Object state = this.state;

        switch (this.kind) {
            case 0: {
                androidx.compose.material3.r colors = (androidx.compose.material3.r) state;
                ColorAnimationSpec spec = (ColorAnimationSpec) animationSpec;
                Function2 label = (Function2) content;
                Composer composer = (Composer) first;
                int changed = (Integer) second;
                float navigationBarConstant = androidx.compose.material3.t.a_4;
                // Passes whether the low two bits of changed differ from 2, plus the lowest bit.
                // When the composer declines, skipToGroupEnd reuses the group's recorded result
                // and no label work happens.
                if (!composer.shouldExecute((changed & 3) != 2, changed & 1)) {
                    composer.skipToGroupEnd();
                } else {

                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(802208206, changed, -1, "androidx.compose.material3.NavigationBarItem.<anonymous>.<anonymous> (NavigationBar.kt:202)");
                    }

                    androidx.compose.ui.text.b textStyle = TypographyLookup.resolve(composer, 10);
                    // The value handed to d.a is colors.g when not enabled, colors.b when enabled
                    // and selected, and colors.e otherwise. The getValue() result of d.a is read
                    // through j() and passed, with the resolved text style and the label, to
                    // ContentColorProvider.provide.
                    ContentColorProvider.provide(((androidx.compose.ui.graphics.c) androidx.compose.animation.d.a(!enabled ? colors.g : selected ? colors.b : colors.e, spec, null, null, composer, 0, 12).getValue()).j(), textStyle, label, composer, 0);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }

                return Unit.INSTANCE;
            }
            default: {
                androidx.compose.foundation.interaction.a interactionSource = (androidx.compose.foundation.interaction.a) state;
                androidx.compose.material3.o0 textFieldColors = (androidx.compose.material3.o0) animationSpec;
                androidx.compose.ui.graphics.i shape = (androidx.compose.ui.graphics.i) content;
                Composer composer = (Composer) first;
                int changed = (Integer) second;
                if (!composer.shouldExecute((changed & 3) != 2, changed & 1)) {
                    composer.skipToGroupEnd();
                } else {

                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-656940872, changed, -1, "androidx.compose.material3.OutlinedTextField.<anonymous>.<anonymous>.<anonymous> (OutlinedTextField.kt:390)");
                    }
                    // Forwards the captured selected, enabled, interaction source, text field
                    // colors and shape to u.a_4.a, with null and two zero floats in the remaining
                    // slots.
                    androidx.compose.material3.u.a_4.a(selected, enabled, interactionSource, null, textFieldColors, shape, 0.0F, 0.0F, composer, 100663296, 200);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }

                return Unit.INSTANCE;
            }
        }
    }
}
