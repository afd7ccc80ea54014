package max;

import androidx.annotation.MainThread;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.jvm.internal.Intrinsics;

/**
 * Lifecycle-aware observable that sends only new updates after subscription.
 * <p>
 * This avoids a common problem with events: on configuration change (like rotation) an update
 * can be emitted if the observer is active. This LiveData only calls the observable if there's an
 * explicit call to setValue().
 * <p>
 * Note that only one observer is going to be notified of changes.
 */
public final class SingleEventLiveData<T> extends MutableLiveData<T> {
    public static final Logger LOG =
            new Logger(SingleEventLiveData.class);

    /**
     * Set by each setValue and cleared by the first wrapper that consumes it, so only one observer
     * gets each value and re-delivery after a lifecycle change is dropped.
     */
    public final AtomicBoolean pending = new AtomicBoolean(false);

    public final HashMap<Observer<? super T>, Observer<? super T>> wrappers = new HashMap();

    @MainThread
    public void observe(LifecycleOwner owner, final Observer<? super T> observer) {
        Intrinsics.checkNotNullParameter(owner, "owner");
        Intrinsics.checkNotNullParameter(observer, "observer");
        if (this.hasActiveObservers()) {
            LOG.warn("Multiple observers registered but only one will be notified of changes.");
        }

        // This wrapper is not stored in wrappers; the lifecycle removes it itself when the owner
        // is destroyed.
        super.observe(owner, new Observer() {
            public final void onChanged(Object t) {
                if (SingleEventLiveData.this.pending.compareAndSet(true, false)) {
                    observer.onChanged((T) t);
                }
            };
        });
    }

    @MainThread
    public void setValue(T t) {
        // Must be set before super.setValue, which may dispatch synchronously.
        this.pending.set(true);
        super.setValue(t);
    }

    @MainThread
    public void observeForever(final Observer<? super T> observer) {
        Intrinsics.checkNotNullParameter(observer, "observer");
        if (this.hasActiveObservers()) {
            LOG.warn("Multiple observers registered but only one will be notified of changes.");
        }

        Observer wrapper = new Observer() {
            public final void onChanged(Object t) {
                if (SingleEventLiveData.this.pending.compareAndSet(true, false)) {
                    observer.onChanged((T) t);
                }
            };
        };
        super.observeForever(wrapper);

        // Keyed by the caller's observer so removeObserver can find the wrapper actually
        // registered.
        this.wrappers.put(observer, wrapper);
    }

    @MainThread
    public void removeObserver(Observer<? super T> observer) {
        Intrinsics.checkNotNullParameter(observer, "observer");
        Observer<? super T> wrapper = (Observer)this.wrappers.get(observer);
        if (wrapper != null) {
            super.removeObserver(wrapper);
        } else {
            super.removeObserver(observer);
        }

        // Removed from the map even when no wrapper was found.
        this.wrappers.remove(observer);
    }


}
