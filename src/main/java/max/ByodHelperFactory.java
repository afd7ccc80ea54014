/*
 * Resolves the ByodService instance from the root scope of the Koin container reached through the
 * receiver component. It is written as a zero-argument Kotlin function so it can serve as a lazy
 * initializer.
 */
package max;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;

public final class ByodHelperFactory extends Lambda implements Function0 {
  public final KoinComponent koinComponent;
  public final Qualifier qualifier;
  public final Function0 parameters;

  @Override
  public final Object invoke() {
    Koin koin = this.koinComponent.getKoin();
    Qualifier qualifier = this.qualifier;
    Function0 parameters = this.parameters;
    // Each invoke performs a fresh lookup, so it is wrapping the factory in a Kotlin lazy, as
    // ByodPreparer does, that keeps this to a single resolution.
    return koin.getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ByodService.class), qualifier, parameters);
  }

  public ByodHelperFactory(KoinComponent $receiver, Qualifier qualifier, Function0 parameters) {
    super(0);
    this.koinComponent = $receiver;
    this.qualifier = null;
    this.parameters = null;
  }
}
