/*
 * Stand-in for the runtime-permission helper library's callback (see a_2): runs when the
 * permission is granted.
 */
package i.a.a;

public interface b_2 {
    void a();
}
