/*
 * Exposes a state holder and whether that state is currently active.
 */
package max;

public interface ActiveStateProvider {
    StateHolder getStateHolder();

    boolean isActive();
}
