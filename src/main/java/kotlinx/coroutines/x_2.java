/*
 * Interface extending o0_2 that declares no members of its own.
 */
package kotlinx.coroutines;

public interface x_2 extends o0_2 {

}
