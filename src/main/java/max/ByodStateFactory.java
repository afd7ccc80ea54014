package max;

/**
 * Resolves ByodState from the component's Koin container when the lazy value is first read.
 */
public final class ByodStateFactory extends LambdaBase implements Function0 {
  public final KoinComponent koinComponent;
  public final Qualifier qualifier;
  public final Function0 parameters;

  @Override
  public final Object c() {
    Koin koin = this.koinComponent.getKoin();
    Qualifier qualifier = this.qualifier;
    Function0 parameters = this.parameters;
    return koin.a.c().b(Reflection.a(ByodState.class), qualifier, parameters);
  }

  public ByodStateFactory(KoinComponent $receiver, Qualifier qualifier, Function0 parameters) {
    super(0);
    this.koinComponent = $receiver;
    // Qualifier and parameters are always stored as null, so lookup uses only the type.
    this.qualifier = null;
    this.parameters = null;
  }
}
