/*
 * Turns broadcasts for one action into an Rx stream. Each subscription registers its own receiver,
 * which emits every matching broadcast as a context and intent pair. Disposing that subscription
 * unregisters the receiver through BroadcastDisposable.
 */
package max;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class BroadcastObservable<T> implements ObservableOnSubscribe<Pair<Context, Intent>> {

    public final String action;

    /**
     * Emits each broadcast with the given action.
     */
    public BroadcastObservable(String action) {
        this.action = action;
    }

    @Override
    public final void subscribe(ObservableEmitter<Pair<Context, Intent>> emitter) {
        Intrinsics.checkNotNullParameter(emitter, "emitter");
        String action = this.action;
        // A null action fails here with NullPointerException before any receiver is registered.
        Intrinsics.checkNotNull(action);
        ActionReceiver receiver = new ActionReceiver(action) {
            @Override
            public void onReceive(Context context, Intent intent) {
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(intent, "intent");
                ObservableEmitter target = emitter;
                Pair<Context, Intent> create = Pair.create(context, intent);
                target.onNext(create);
            }
        };
        receiver.register();
        BroadcastDisposable broadcastDisposable = new BroadcastDisposable(receiver);
        // Without this cancellable, the receiver would stay registered after the subscriber
        // disposes.
        emitter.setCancellable(broadcastDisposable);
    }
}
