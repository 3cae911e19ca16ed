/*
 * Back callback that forwards to a BackHandlerHolder (kind 0) or to a BackTarget (kind 1), with
 * the kind fixed by the constructor used. runCallback dispatches on that kind. Kind 0 also builds
 * an androidx.activity.a from each attach and detach event, while kind 1 passes detach to the base
 * class.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public final class CallbackObserver extends BackCallback {
    public final Object source;
    public final byte kind;

    public CallbackObserver(BackTarget target) {
        super(BackCallbackDefaults.DEFAULT_INFO, true, 0);
        this.kind = 1;
        this.source = target;
    }

    public CallbackObserver(BackHandlerHolder holder, CallbackInfo info) {
        super(info, false, 0);
        this.kind = 0;
        this.source = holder;
    }

    private final void release() {
    }

    @Override
    public final void onAttach(BackEvent event) {
        // Kind 1 ignores attach events completely and does not call the base class here.
        if (this.kind == 0) {
            new androidx.activity.a(event);
        }
    }

    @Override
    public final void onDetach(BackEvent event) {
        if (this.kind == 0) {
            new androidx.activity.a(event);
        } else {
            super.onDetach(event);
        }
    }

    @Override
    public final void onStart() {
        // Neither kind reacts here.
    }

    @Override
    public final void runCallback() {
        int kind = this.kind;
        Object holder = this.source;
        if (kind == 0) {
            ((BackHandlerHolder) holder).onBack.invoke();
        } else {
            // onBackAction may be null, and then the back press is dropped; kind 0 calls onBack
            // with no null check.
            Function0 action = ((BackTarget) holder).onBackAction;
            if (action != null) {
                action.invoke();
            }
        }
    }
}
