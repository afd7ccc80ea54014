package max;

/**
 * Holds a backing Object array of 16 initial slots plus tail and size counters.
 */
public class GrowableObjectArray<T> {
    public int tail;
    public int size;
    public Object[] elements = new Object[16];
}
