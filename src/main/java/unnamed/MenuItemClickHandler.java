/*
 * Menu item click listener with two modes. Kind 0, from the no-argument constructor, calls a
 * reflected Method stored in owner on the delegate object. Kind 1 wraps the item through a
 * MenuItemWrapperFactory and passes it to a wrapped listener.
 */
package unnamed;

import android.view.MenuItem;

import java.lang.reflect.Method;

public final class MenuItemClickHandler implements MenuItem.OnMenuItemClickListener {
    /**
     * For kind 0 both fields are still null after construction, so they must be set to a target
     * and a Method before the first click, or the cast or call fails.
     */
    public Object delegate;
    public Object owner;
    public final byte kind;
    /**
     * Holds the single MenuItem class, matching the one argument that invoke passes.
     */
    public static final Class[] METHOD_PARAM_TYPES = { MenuItem.class };

    public MenuItemClickHandler() {
        this.kind = 0;
    }

    public MenuItemClickHandler(MenuItemWrapperFactory wrapperFactory, MenuItem.OnMenuItemClickListener listener) {
        this.kind = 1;
        this.owner = wrapperFactory;
        this.delegate = listener;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        Method method;
        int kind;
        Object target;
        kind = this.kind;
        if (kind == 0) {
            method = (Method) this.owner;
            target = this.delegate;
            try {
                // A method returning primitive boolean reports its own result; any other return
                // type counts as handled and yields true.
                if (method.getReturnType() == Boolean.TYPE) {
                    return (Boolean) method.invoke(target, new Object[] { menuItem });
                }
                method.invoke(target, new Object[] { menuItem });
                return true;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            return ((MenuItem.OnMenuItemClickListener) this.delegate).onMenuItemClick((MenuItem) ((MenuItemWrapperFactory) this.owner).wrap(menuItem));
        }
    }

}
