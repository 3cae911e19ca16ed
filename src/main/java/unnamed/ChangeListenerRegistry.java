/*
 * Declares a pair of methods that add and remove an androidx.core.util.a listener for change
 * notifications.
 */
package unnamed;

public interface ChangeListenerRegistry {


    void addOnChangeListener(androidx.core.util.a streamParsedContentHandler);

    void removeOnChangeListener(androidx.core.util.a streamParsedContentHandler);

}
