/*
 * Declares add, remove and contains for containers of Disposable instances.
 */
package disposables;

public interface DisposableContainer {
    boolean remove(Disposable disposable);

    boolean add(Disposable disposable);

    boolean contains(Disposable disposable);
}
