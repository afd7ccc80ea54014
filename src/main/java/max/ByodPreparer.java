/*
 * Starts a BYOD prepare-for-call request for a dialled number and reports failure through an error
 * dialog. prepareForCall strips spaces from the number and checks connectivity with a NetworkState
 * resolved from Koin. Without a connection it shows the failure dialog at once. Otherwise it sends
 * a request through the current CallInfo carrying the cleaned number and two callbacks. The
 * zero-argument callback records the call's access number in the lazily resolved ByodState and
 * asks the lazily resolved ByodService to place the call. The one-argument callback shows the
 * failure dialog. Both lazies are created in the constructor but resolved only on first use.
 */
package max;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;

import android.content.Context;

import com.cysadex.global.App;
import org.koin.java.KoinJavaComponent;

public final class ByodPreparer implements KoinComponent {
  public static final Logger LOG = new Logger(ByodPreparer.class);
  public final Context context;

  public final Lazy helperLazy;
  public final Lazy stateLazy;

  public ByodPreparer(Context context) {
    // NONE makes both lazies unsynchronized, so their first getValue calls are expected to happen
    // on a single thread.
    LazyThreadSafetyMode mode = LazyThreadSafetyMode.NONE;
    Intrinsics.checkNotNullParameter(context, "context");

    this.context = context;
    this.helperLazy =  LazyKt.lazy(mode, new ByodHelperFactory(this, null, null));
    this.stateLazy = LazyKt.lazy(mode, new ByodStateFactory(this, null, null));
  }

    /**
     * Only the logged copy of the number goes through LogSanitizer; the dialog is built with the
     * number exactly as passed in.
     */
    public final void showFailure(String accessNumber) {
      Logger log = LOG;
      StringBuilder message = JsonBuilders.newBuilder("byod-prepare failed for ");
      message.append(LogSanitizer.sanitize(accessNumber));
      log.error(message.toString());

      ErrorDialog dialog = new ErrorDialog(this.context, accessNumber);
      dialog.show();
    }
  
  public final void prepareForCall(String inputNumber) {
    Intrinsics.checkNotNullParameter(inputNumber, "inputNumber");
    
    // Every space is removed, so "12 34 56" becomes "123456". This cleaned form is used for the
    // log lines, the request data and the placed call.
    String normalizedNumber = StringsKt.replace(inputNumber, " ", "", false);
    Koin koin = KoinJavaComponent.getKoin();
    NetworkState networkState = (NetworkState) koin.getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(NetworkState.class), null, null);
    if (networkState.isConnected()) {
      LOG.debug("Send byod-prepare-for-call request");

      // App.component must already be set; checkNotNull throws if it is still null.
      AppComponent callService = App.component;
      Intrinsics.checkNotNull(callService);
      CallInfo callInfo = ((AppComponentImpl) callService).callInfoProvider.get();

      final class PrepareAction extends Lambda implements Function0 {
        @Override
        public final Object invoke() {
          ByodPreparer preparer = ByodPreparer.this;
          String callNumber = normalizedNumber;
          CallInfo info = callInfo;
          if (preparer == null) {
            throw null;
          }
          Logger log = ByodPreparer.LOG;
          JsonBuilders.logMessage(callNumber, JsonBuilders.newBuilder("byod-prepare OK for "), log);

          // The access number is read from the call details when this callback runs, not when the
          // request is sent, and it must be non-null by then.
          CallDetails callDetails = info.details;

          String accessNumber = callDetails.accessNumber;
          Intrinsics.checkNotNull(accessNumber);
          Logger log1 = ByodPreparer.LOG;
          JsonBuilders.logMessage(accessNumber, JsonBuilders.newBuilder("Access number is "), log1);

          // The access number is stored in the shared state before the call is placed, so it is
          // already visible to anything that reads the state during placement.
          ByodState state = (ByodState) preparer.stateLazy.getValue();
          state.accessNumber = accessNumber;

          ByodService service = (ByodService) preparer.helperLazy.getValue();
          Context context = preparer.context;
          if (service == null) {
            throw null;
          }
          Intrinsics.checkNotNullParameter(context, "context");
          Intrinsics.checkNotNullParameter(callNumber, "callNumber");
          Intrinsics.checkNotNullParameter(accessNumber, "accessNumber");
          // The access number is only checked, not passed; placeCall receives the context, the
          // cleaned number and two nulls.
          service.placeCall(context, callNumber, null, null);
          return Unit.INSTANCE;
        }

        public PrepareAction() {
          super(0);
        }
      }


      final class PrepareSuccessHandler extends Lambda implements Function1 {
        @Override
        public final Object invoke(Object resultAny) {
          String result = (String) resultAny;
          ByodPreparer.this.showFailure(normalizedNumber);
          return Unit.INSTANCE;
        }

        public PrepareSuccessHandler() {
          super(1);
        }

      }

      final Function1 handler = new PrepareSuccessHandler();
      final Function0 action = new PrepareAction();
      // Both callbacks travel inside the request data together with the cleaned number that is
      // handed to send.
      ActionPair one = new ActionPair(handler, action);
      RequestData two = new RequestData(one, normalizedNumber);
      Intrinsics.checkNotNullParameter(two, "data");
      callInfo.send(4294967296L, two);
    } else {
      LOG.debug("No network, so don't even try byod-prepare-for-call request");

      showFailure(normalizedNumber);
    }
  }

  /**
   * Both lazies resolve through this method, which ties this component to the global Koin
   * instance.
   */
  @Override
  public Koin getKoin() {
    return KoinJavaComponent.getKoin();
  }
}
