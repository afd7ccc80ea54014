package max;

/** The call services the provider keeps for the account. */
public enum ServiceType {
    /**
     * Each ServiceSetting carries one of these as its type.
     */
    FMFM,
    CALL_TRANSFER
}
