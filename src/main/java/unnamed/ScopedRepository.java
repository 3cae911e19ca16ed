/*
 * Gives each wrapped AsyncCache its own coroutine scope, built from a shared exception handler,
 * the default dispatcher and a new supervisor job.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

public final class ScopedRepository {
    /**
     * One handler is created at class load and shared by every repository.
     */
    public static final ExceptionHandler sharedDispatcher;
    public final AsyncCache source;
    public final CoroutineScope scope;

    static {
        ExceptionHandlerKey key = ExceptionHandlerKey.INSTANCE;
        sharedDispatcher = new ExceptionHandler(key);
    }

    public ScopedRepository(AsyncCache source) {
        EmptyCoroutineContext empty = EmptyCoroutineContext.INSTANCE;
        this.source = source;
        kotlinx.coroutines.s dispatcher = DefaultDispatchers.DEFAULT;
        ExceptionHandler handler = ScopedRepository.sharedDispatcher;
        CoroutineContext context = CoroutineContexts.plus(handler, dispatcher).plus(empty);

        // Each instance gets a new SupervisorJobImpl with a null argument, so scopes of different
        // repositories never share a job.
        this.scope = CoroutineScopeKt.CoroutineScope(context.plus(new SupervisorJobImpl(null)));
    }
}
