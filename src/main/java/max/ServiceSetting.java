package max;

/** A call service setting the provider keeps, sent to it as JSON. */
public abstract class ServiceSetting {
    /**
     * Fixed for each setting: a subclass picks its ServiceType once.
     */
    public final ServiceType type;

    public ServiceSetting(ServiceType type) {
        this.type = type;
    }

    public abstract String toJson();
}
