/*
 * Computes a value on the first get() and returns the stored result afterwards, using
 * double-checked locking on volatile fields.
 */
package app.core2;

import providers.Provider;

public class SafeLazy<T> implements Provider<T> {

    private static final Object UNINITIALIZED = new Object();

    private volatile Object value = UNINITIALIZED;
    private volatile Provider<T> initializer;

    public SafeLazy(Provider<T> initializer) {
        this.initializer = initializer;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        var result = value;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = value;
                if (result == UNINITIALIZED) {
                    // The sentinel marks the unset state, so even a null result is cached. The
                    // initializer is released once used; if it throws, the state stays unset and
                    // the next get() tries again.
                    value = result = initializer.get();
                    initializer = null;
                }
            }
        }
        return (T) result;
    }
}
