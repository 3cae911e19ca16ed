/*
 * Creates two shared singletons once at class load: a StaticLambda built with kind 24, and a
 * coroutine scope made from an empty context.
 */
package unnamed;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

public abstract class CoroutineHolder {
    public static final StaticLambda dispatcher;
    public static final CoroutineScope scope;

    static {
        dispatcher = new StaticLambda((byte) 24);
        // A scope that is cancelled right away.
        CoroutineScope cancelledScope = CoroutineScopeKt.CoroutineScope(EmptyCoroutineContext.INSTANCE);
        // The scope is cancelled before it is published, so any coroutine launched in it gets a
        // cancelled parent job and is cancelled at once.
        CoroutineScopeKt.cancel(cancelledScope, null);
        scope = cancelledScope;
    }


}
