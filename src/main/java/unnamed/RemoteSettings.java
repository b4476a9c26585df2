/*
 * Mutable holder that the handshake reads field by field; the empty-string defaults keep the
 * greeting and the password compare from ever containing null text.
 */
package unnamed;

/**
 * The remote control service's settings, copied from the preferences by MyMagicRemoteService.sync.
 */
public class RemoteSettings {

    public boolean rc_enabled;
    public String rc_device_name = "";
    public String rc_password = "";
}
