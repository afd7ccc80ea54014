package max;

import com.cysadex.cp.Columbus.R;

/** The page of the call manager on this device. */
public class DeviceCallManagerFragment extends CallManagerPage {
    @Override
    public int textId() {
        // The same string as CallManagerOption.DeviceBased's description.
        return R.string.call_manager_device;
    }
}
