/*
 * Observable base for data holders; Controller implementors receive its notifications through
 * Observer.update.
 */
package base;

import java.util.Observable;

public abstract class Model extends Observable {
}
