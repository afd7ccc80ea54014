package max;

/** Why provisioning cannot go on. */
public enum ProvisioningError {
    /**
     * Its name begins each ProvisioningException message.
     */
    MissingConfigItem
}
