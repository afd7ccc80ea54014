package max;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

public final class BroadcastObservable<T> implements zs2<Pair<Context, Intent>> {

    public final String action;

    /**
     * Emits each broadcast with the given action.
     */
    public BroadcastObservable(String action) {
        this.action = action;
    }

    /**
     * Each subscriber gets its own receiver, registered right away.
     */
    @Override
    public final void subscribe(ys2<Pair<Context, Intent>> emitter) {
        Intrinsics.e(emitter, "emitter");
        String action = this.action;
        // The action must not be null.
        Intrinsics.c(action);
        Broadcaster receiver = new Broadcaster(action) {
            @Override
            public void onReceive(Context context, Intent intent) {
                Intrinsics.e(context, "context");
                Intrinsics.e(intent, "intent");
                ys2 target = emitter;
                Pair<Context, Intent> create = Pair.create(context, intent);
                ((sw2.a) target).c(create);
            }
        };
        // The disposable unregisters the receiver when the subscription ends.
        receiver.register();
        BroadcastDisposable broadcastDisposable = new BroadcastDisposable(receiver);
        ((sw2.a) emitter).d(broadcastDisposable);
    }
}
