/*
 * Turns the completion of a CompletableSource into a Single. Each subscription attaches a fresh
 * adapter to the source. On completion the adapter emits the callable's result, or the fixed value
 * when no callable was given. Errors and the disposable pass straight through to the downstream
 * observer.
 */
package max;

import java.util.concurrent.Callable;

import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;

public final class CallableSingle<T> extends Single<T> {

  public final CompletableSource source;

  public final Callable<? extends T> callable;

  public final T value;

  public CallableSingle(CompletableSource source, Callable<? extends T> callable, T value) {
    this.source = source;
    this.value = value;
    this.callable = callable;
  }

  @Override
  public void subscribeActual(SingleObserver<? super T> s) {
    source.subscribe(new SubscriberAdapter(s));
  }

  public final class SubscriberAdapter implements CompletableObserver {

    public final SingleObserver<? super T> downstream;

    public SubscriberAdapter(SingleObserver<? super T> downstream) {
      this.downstream = downstream;
    }

    @Override
    public void onComplete() {
      T v;
      Callable<? extends T> callable = CallableSingle.this.callable;
      // The callable takes priority over the value and runs anew on every completion. Non-fatal
      // exceptions go to onError, while throwIfFatal rethrows fatal ones.
      if (callable != null) {
        try {
          v = callable.call();
        } catch (Throwable e) {
          Exceptions.throwIfFatal(e);
          downstream.onError(e);
          return;
        }
      } else {
        v = value;
      }

      // A Single cannot emit null, so a null result from either the callable or the value becomes
      // a NullPointerException error.
      if (v == null) {
        downstream.onError(new NullPointerException("The value supplied is null"));
      } else {
        downstream.onSuccess(v);
      }
    }

    @Override
    public void onError(Throwable e) {
      downstream.onError(e);
    }

    @Override
    public void onSubscribe(Disposable d) {
      downstream.onSubscribe(d);
    }
  }
}
