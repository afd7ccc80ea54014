package max;

/**
 * Module definition that builds a new ModelState on each call; scope and arguments are checked
 * non-null but unused.
 */
public final class DefaultModelFactory extends LambdaBase implements Function2 {
  public static final DefaultModelFactory INSTANCE = new DefaultModelFactory();

  @Override
  public Object invoke(Object receiverAny, Object argsAny) {
    ModuleScope $receiver = (ModuleScope) receiverAny;
    ScopeArgs it = (ScopeArgs) argsAny;
    Intrinsics.e($receiver, "$receiver");
    Intrinsics.e(it, "it");
    return new ModelState();
  }

  public DefaultModelFactory() {
    super(2);
  }

}
