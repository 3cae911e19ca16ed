/*
 * Creates two shared stores at class load: a ValueStore fed by a DefaultValueLambda of kind 29,
 * and a DefaultStore built without arguments.
 */
package unnamed;

public abstract class StoreHolder {
    public static final ValueStore primaryStore;
    public static final DefaultStore secondaryStore;



    static {
        DefaultValueLambda factory = new DefaultValueLambda((byte) 29);
        primaryStore = new ValueStore(factory, (byte) 0);
        secondaryStore = new DefaultStore();
    }
}
