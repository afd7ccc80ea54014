package max;

/** Values of the service provider's data (CDAP), with their keys in CdapStore. */
public enum CdapSetting {
    /**
     * Each key is CdapStore.PREFIX plus a server field name, as fetch stores them.
     */
    PROVISIONING("com.cysadex.cp.Columbus.Provisioning"),
    STATUS("com.cysadex.cp.Columbus.Status"),
    UPGRADE("com.cysadex.cp.Columbus.Upgrade");

    public final String key;

    CdapSetting(String key) {
        this.key = key;
    }
}
