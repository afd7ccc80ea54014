package max;

public final class BroadcastDisposable implements zt2 {

    public final Broadcaster receiver;

    public BroadcastDisposable(Broadcaster receiver) {
        this.receiver = receiver;
    }

    /**
     * Unregisters the receiver so disposing stops broadcasts.
     */
    @Override
    public final void cancel() {
        this.receiver.unregister();
    }
}
