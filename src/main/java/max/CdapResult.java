package max;

/** The outcome of fetching a service provider's data (CDAP); sent as its ordinal. */
public enum CdapResult {
    /**
     * Receivers read the ordinal, so reordering or inserting constants changes meanings; fetch
     * also matches the server's "error" text to these names.
     */
    SUCCESS,
    ANDROID_VALIDATION_FAILURE,
    MULTIPLE_ENTRIES_FAILURE,
    NO_ENTRY_FAILURE,
    OWNER_FAILURE,
    CANNOT_RESOLVE_HOST,
    SUCCESS_BY_LINK,
    UNKNOWN_ERROR
}
