/*
 * Collects disposables so they can be disposed together, storing them in a DisposableArray that is
 * created on first add and guarded by this object's monitor. The volatile disposed flag lets add,
 * contains and dispose return early without locking, and each rechecks it under the lock. Dispose
 * detaches the array and disposes its items outside the lock. Any later add disposes the item at
 * once and returns false.
 */
package disposables;

import io.reactivex.rxjava3.exceptions.CompositeException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import plugins.RxPlugins;
import util.DisposableArray;
import util.ExceptionHelper;

public final class CompositeDisposable implements Disposable, DisposableContainer {
    DisposableArray disposables;
    volatile boolean disposed;

    @Override
    public boolean remove(Disposable disposable) {
        // An item that is not held is left undisposed and false is returned.
        if (!contains(disposable)) {
            return false;
        }
        synchronized(this) {
            // The array is null if dispose ran between the contains check and this lock. The item
            // is still disposed and true returned.
            if (this.disposables != null) {
                this.disposables.remove(disposable);
            }
        }
        disposable.dispose();
        return true;
    }

    @Override
    public boolean add(Disposable disposable) {
        Objects.requireNonNull(disposable, "disposable is null");
        // The unlocked read is a fast path. The locked read catches a dispose racing with this
        // call.
        if (!this.disposed) {
            synchronized(this) {
                if (!this.disposed) {
                    DisposableArray disposableArray = this.disposables;
                    if (disposableArray == null) {
                        disposableArray = new DisposableArray();
                        this.disposables = disposableArray;
                    }

                    disposableArray.add(disposable);
                    return true;
                }
            }
        }

        // Reached only once the container is disposed, so a late addition is disposed instead of
        // being kept.
        disposable.dispose();
        return false;
    }

    @Override
    public boolean contains(Disposable disposable) {
        Objects.requireNonNull(disposable, "disposable is null");
        if (this.disposed) {
            return false;
        } else {
            synchronized(this) {
                if (this.disposed) {
                    return false;
                } else {
                    DisposableArray disposableArray = this.disposables;
                    if (disposableArray != null) {
                        for (Object object : disposableArray.keys()) {
                            // Identity comparison, not equals, so only the exact instance counts
                            // as contained.
                            if (object == disposable) {
                                return true;
                            }
                        }
                    }
                    return false;
                }
            }
        }
    }

    void disposeAll(DisposableArray disposableArray) {
        if (disposableArray == null) {
            return;
        }
        List list = null;
        for(Object object : disposableArray.keys()) {
            // Skips any key slot that is not a Disposable.
            if (object instanceof Disposable) {
                try {
                    ((Disposable)object).dispose();
                } catch (Throwable ex) {
                    // Errors that throwIfFatal does not rethrow are collected, so the loop still
                    // disposes the remaining items.
                    RxPlugins.throwIfFatal(ex);
                    if (list == null) {
                        list = new ArrayList();
                    }

                    list.add(ex);
                }
            }
        }

        if (list == null) {
            return;
        }

        // One failure is rethrown through wrapOrThrow. Two or more are bundled into a
        // CompositeException.
        if (list.size() == 1) {
            throw ExceptionHelper.wrapOrThrow((Throwable)list.get(0));
        }

        throw new CompositeException(list);
    }

    @Override
    public void dispose() {
        if (this.disposed) {
            return;
        }
        DisposableArray disposableArray;
        synchronized(this) {
            if (this.disposed) {
                return;
            }
            // Setting the flag and detaching the array under the lock gives the array to exactly
            // one caller.
            this.disposed = true;
            disposableArray = this.disposables;
            this.disposables = null;
        }

        disposeAll(disposableArray);
    }

    @Override
    public boolean isDisposed() {
        return this.disposed;
    }
}
