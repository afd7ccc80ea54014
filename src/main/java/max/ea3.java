package max;

/**
 * Coroutine scope that only wraps a fixed context.
 */
public final class ea3 implements g73 {
    public final q13 d;

    public ea3(q13 d) {
        this.d = d;
    }

    @Override
    public q13 getCoroutineContext() {
        return this.d;
    }

    @Override
    public String toString() {
        StringBuilder builder = Outlined.stringBuilder("CoroutineScope(coroutineContext=");
        builder.append(this.d);
        builder.append(')');
        return builder.toString();
    }
}
