package max;

public final class KoinLazyProvider extends t33 implements m23 {
    public final cw3 component;
    public final dx3 qualifier;
    public final m23 parameters;

    /**
     * The qualifier and parameters passed in are dropped; both are always stored as null.
     */
    public KoinLazyProvider(cw3 component, dx3 qualifier, m23 parameters) {
        super(0);
        this.component = component;
        this.qualifier = null;
        this.parameters = null;
    }

    @Override
    public final Object c() {
        xv3 koin = this.component.getKoin();
        dx3 qualifier = this.qualifier;
        m23 parameters = this.parameters;
        return koin.a.c().b(Reflection.a(ContactsWriter.class), qualifier, parameters);
    }
}
