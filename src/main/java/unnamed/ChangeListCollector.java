/*
 * Flow collector with two modes chosen by the constructor. Kind 0 keeps a list of the interactions
 * still in progress from an interaction flow. After each emission it launches a coroutine in the
 * given scope that hands the newest active interaction, or null, to the InteractionState. Kind 1
 * forwards each value to a downstream collector by running it undispatched in a captured coroutine
 * context, using a thread-context element count computed once at construction.
 */
package unnamed;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.FlowCollector;

public final class ChangeListCollector implements FlowCollector {
    public final byte kind;
    /**
     * For kind 0 these fields hold the list, the scope and the state. For kind 1 they hold the
     * context, its element count and the wrapping lambda.
     */
    public final Object list;
    public final Object scope;
    public final Object action;

    public ChangeListCollector(ArrayList interactions, CoroutineScope scope, InteractionState state) {
        this.kind = 0;
        this.list = interactions;
        this.scope = scope;
        this.action = state;
    }

    public ChangeListCollector(FlowCollector downstream, CoroutineContext context) {
        this.kind = 1;
        this.list = context;
        this.scope = ThreadContexts.countElements(context);
        this.action = new CollectorLambda(downstream, null, (byte) 4);
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        byte kind = this.kind;
        if (kind == 0) {
            Interaction interaction = (Interaction) value;
            ArrayList interactions = (ArrayList) this.list;
            // Each start interaction is appended, and each end interaction removes the start it
            // points to. The list therefore keeps only ongoing interactions in arrival order:
            // hover enter, press, release leaves just the hover enter.
            if (interaction instanceof HoverEnterInteraction) {
                interactions.add(interaction);
            } else if (interaction instanceof HoverExitInteraction) {
                interactions.remove(((HoverExitInteraction) interaction).enter);
            } else if (interaction instanceof FocusInteraction) {
                interactions.add(interaction);
            } else if (interaction instanceof UnfocusInteraction) {
                interactions.remove(((UnfocusInteraction) interaction).focus);
            } else if (interaction instanceof PressInteraction) {
                interactions.add(interaction);
            } else if (interaction instanceof ReleaseInteraction) {
                interactions.remove(((ReleaseInteraction) interaction).press);
            } else if (interaction instanceof CancelInteraction) {
                // A cancel removes its press just as a release does. Interaction types not listed
                // leave the list unchanged but still lead to a launch below.
                interactions.remove(((CancelInteraction) interaction).press);
            }
            // The last element is the most recent interaction still active; an empty list gives
            // null.
            Interaction latest = (Interaction) CollectionsKt.lastOrNull(interactions);
            // A new coroutine is launched on every emission, including ones that did not change
            // the list.
            kotlinx.coroutines.a.a((CoroutineScope) this.scope, null, null,
                    new LaunchedBlock((InteractionState) this.action, latest, null, (byte) 17), 3, null);
            return Unit.INSTANCE;
        } else {
            Object result = UndispatchedContexts.withContextUndispatched((CoroutineContext) this.list, value, this.scope,
                    (CollectorLambda) this.action, continuation);
            // When the undispatched call suspends, the suspension marker is returned so the caller
            // suspends too; any finished result is reported as Unit.
            if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return Unit.INSTANCE;
            }
            return result;
        }
    }
}
