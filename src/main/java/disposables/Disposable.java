/*
 * Defines a disposable resource, plus factories that wrap a non-null Runnable or return the shared
 * EmptyDisposable instance.
 */
package disposables;

import java.util.Objects;

import helpers.EmptyDisposable;

public interface Disposable {
    static Disposable fromRunnable(Runnable runnable) {
        Objects.requireNonNull(runnable, "run is null");
        return new RunnableDisposable(runnable);
    }

    static Disposable empty() {
        return EmptyDisposable.INSTANCE;
    }

    void dispose();

    boolean isDisposed();
}
