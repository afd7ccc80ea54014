/*
 * Value object for a service-connected event: a component name plus the binder it produced, with
 * type() fixed to CONNECTED. equals, hashCode and toString all use both fields. So two events for
 * the same component and an equal binder compare equal and hash alike, and can stand in for each
 * other as map keys.
 */
package max;

import android.content.ComponentName;
import android.os.IBinder;
import kotlin.jvm.internal.Intrinsics;

public final class ConnectedState implements ServiceConnectionEvent {
    public final ComponentName componentName;
    public final IBinder service;

    @Override
    public ServiceConnectionState type() {
        return ServiceConnectionState.CONNECTED;
    }

    public ConnectedState(ComponentName componentName, IBinder service) {
        Intrinsics.checkNotNullParameter(componentName, "componentName");
        Intrinsics.checkNotNullParameter(service, "service");
        this.componentName = componentName;
        this.service = service;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ConnectedState) {
                ConnectedState that = (ConnectedState)other;
                // Both fields are compared with their own equals, so binder equality is whatever
                // IBinder's equals decides.
                if (Intrinsics.areEqual(this.componentName, that.componentName) && Intrinsics.areEqual(this.service, that.service)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        int serviceHash = 0;
        ComponentName name = this.componentName;
        // The null branches keep the hash defined, although the constructor already rejects null
        // for both fields.
        int result = name != null ? name.hashCode() : 0;
        // The 31 multiplier makes the hash depend on field order: component name hash times 31,
        // plus binder hash.
        result *= 31;
        IBinder binder = this.service;
        if (binder != null) {
            serviceHash = binder.hashCode();
        }

        return result + serviceHash;
    }

    public String toString() {
        // Produces text of the form ConnectedState(componentName=..., service=...).
        StringBuilder builder = JsonBuilders.newBuilder("ConnectedState(componentName=").append(this.componentName).append(", service=");
        return builder.append(this.service).append(")").toString();
    }
}
