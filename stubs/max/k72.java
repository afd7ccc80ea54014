package max;

/**
 * Stand-in for the vendor meeting SDK: a caller identity: its name or number (a), its id (b, -1 for one's own) and whether it is
 * chosen (c).
 */
public class k72 {
    public final String a;
    public final long b;
    public final boolean c;

    public k72(String a, long b, boolean c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
