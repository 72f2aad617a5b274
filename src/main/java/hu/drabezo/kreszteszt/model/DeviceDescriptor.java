/*
 * Wraps a device id string that counts as valid only when it is non-null and non-empty.
 */
package hu.drabezo.kreszteszt.model;

public class DeviceDescriptor {
    private String deviceId;

    public DeviceDescriptor(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isValid() {
        return this.deviceId != null && !this.deviceId.isEmpty();
    }

    public String getDeviceId() {
        return deviceId;
    }
}
