/*
 * Common Observable base for model classes, extended by BookCache.
 */
package tc.tangcha.model.store;

import java.util.Observable;

public abstract class ObservableModel extends Observable
{
}
