/*
 * Observer contract with a required enabled flag, plus event, start and stop callbacks that do
 * nothing unless an implementer overrides them.
 */
package unnamed;

public interface ConstraintObserver {

    boolean isEnabled();

    default void onEvent(ObservedEvent event) {
    }

    default void onStart(ObservedItem item) {
    }

    default void onStop(ObservedItem item) {
    }

    void setEnabled(boolean enabled);


}
