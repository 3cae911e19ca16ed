/*
 * Recorded composition operation that, when applied, removes a paused value for one key and
 * restores the node vector saved before it. Its shared instance is built with 0 ints and 1 object,
 * which matches the single object argument read in apply.
 */
package unnamed;

import java.util.ArrayList;

import androidx.compose.runtime.Applier;

public final class SlotReuseHelper extends Operation {
    public static final SlotReuseHelper defaultInstance;

    static {
        defaultInstance = new SlotReuseHelper(0, 1, 1);
    }

    public SlotReuseHelper(int intCount, int objectCount, int flags) {
        super(intCount, objectCount, flags);
    }

    @Override
    public final void apply(OperationArgs args, Applier applier, SlotWriter slots, RememberManager rememberManager, OperationErrorContext errorContext) {
        RememberedKey key = (RememberedKey) args.getObject(0);
        ObjectMap pausedValues = rememberManager.pausedValues;
        // Nothing happens unless the remember manager has a paused-value map holding a non-null
        // entry for this key.
        if (pausedValues != null && (PausedValue) pausedValues.get(key) != null) {
            ArrayList vectorStack = rememberManager.vectorStack;
            if (vectorStack != null) {
                // Pops the top of the vector stack; a null entry is still popped but leaves
                // currentVector unchanged.
                NodeVector vector = (NodeVector) vectorStack.remove(vectorStack.size() - 1);
                if (vector != null) {
                    rememberManager.currentVector = vector;
                }
            }
            // The key is removed only on this path, after the vector has been restored.
            pausedValues.remove(key);
        }
    }
}
