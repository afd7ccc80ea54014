/*
 * Links an ActionReceiver to an Rx cancellation: cancelling unregisters the receiver, which ends
 * delivery of its broadcasts.
 */
package max;

import io.reactivex.functions.Cancellable;

public final class BroadcastDisposable implements Cancellable {

    public final ActionReceiver receiver;

    public BroadcastDisposable(ActionReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void cancel() {
        this.receiver.unregister();
    }
}
