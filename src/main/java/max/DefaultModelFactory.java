/*
 * Koin definition lambda that builds a new ModelState on every call. It only checks that the scope
 * and parameters are non-null and otherwise ignores them. The single shared INSTANCE is enough
 * because the lambda keeps no state.
 */
package max;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;

public final class DefaultModelFactory extends Lambda implements Function2 {
  public static final DefaultModelFactory INSTANCE = new DefaultModelFactory();

  @Override
  public Object invoke(Object receiverAny, Object argsAny) {
    Scope $receiver = (Scope) receiverAny;
    DefinitionParameters it = (DefinitionParameters) argsAny;
    Intrinsics.checkNotNullParameter($receiver, "$receiver");
    Intrinsics.checkNotNullParameter(it, "it");
    return new ModelState();
  }

  public DefaultModelFactory() {
    // Arity 2 matches the two arguments of Function2.
    super(2);
  }

}
