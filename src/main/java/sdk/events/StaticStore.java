/*
 * A process-wide HashMap in a static field, shared with no synchronization.
 */
package sdk.events;

import java.util.HashMap;

public abstract class StaticStore {

    public static final HashMap entries = new HashMap();
}
