package max;

/** Hears from the service about the account's service provider. */
public interface ServiceProviderListener {
    /** The service provider is no longer known. */
    void onServiceProviderInvalid();

    /** Provisioning failed; id 0 means the user may not use the app. */
    void onError(int errorId);
}
