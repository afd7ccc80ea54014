package max;

/**
 * Stand-in for a kotlinx-coroutines internal: the list of a job's state listeners.
 */
public class StateHolder extends HeadListNode {
}
