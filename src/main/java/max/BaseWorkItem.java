/*
 * Fetches this item's setting from the provisioning base URL and stores the response body under
 * the item's name in the shared settings data. execute returns 0 after a successful read. Any
 * exception is logged and returns 60000.
 */
package max;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EnumSet;

/** A work item that refreshes the service setting of its name from the provisioning server. */
public abstract class BaseWorkItem extends WorkItem {
    public BaseWorkItem(WorkItemParameters parameters, String name, long typeBit) {
        super(parameters, name, typeBit, 0L);
    }

    @Override
    public EnumSet<WorkItemCategory> getCategories() {
        return EnumSet.of(WorkItemCategory.SETTINGS);
    }

    @Override
    public long execute() {
        try {
            String provisioning = new CdapStore(context).getValue(CdapSetting.PROVISIONING.key);
            // For a provisioning value P and the name X, this requests P/services/X.
            HttpURLConnection connection = (HttpURLConnection) new URL(provisioning + "/services/" + name).openConnection();
            services.settingsData.values.put(name, CdapStore.read(connection.getInputStream()));
            return 0L;
        } catch (Exception e) {
            services.log.error(name + " failed", e);
            return 60000L;
        }
    }
}
