/*
 * Maps the UI mode to a device code: 2 for normal, 1 for television, 3 otherwise. uiModeManager
 * must be set before getDeviceType is called.
 */
package app.vast;

import android.app.UiModeManager;
import android.content.res.Configuration;

public final class DeviceType {
    public static UiModeManager uiModeManager;

    public static int getDeviceType() {
        switch (uiModeManager.getCurrentModeType()) {
            case Configuration.UI_MODE_TYPE_NORMAL:
                return 2;
            case Configuration.UI_MODE_TYPE_TELEVISION:
                return 1;
        }
        return 3;
    }
}
