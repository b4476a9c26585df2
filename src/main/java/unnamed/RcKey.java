/*
 * Holds one key binding as a plain bean: a remote control id, a key code, the action string for
 * that key, and long-press and default flags, with a no-argument constructor and getters and
 * setters.
 */
package unnamed;

public class RcKey {

    /**
     * Boxed, so null means no id has been assigned yet.
     */
    private Long id;
    private Long remoteControlId;
    private int keyCode;
    private String action;
    private boolean longPress;
    private boolean isDefault;

    public RcKey() {
    }

    /**
     * Sets every field except id, which stays null until setId is called.
     */
    public RcKey(Long remoteControlId, int keyCode, String action, boolean longPress, boolean isDefault) {
        this.remoteControlId = remoteControlId;
        this.keyCode = keyCode;
        this.action = action;
        this.longPress = longPress;
        this.isDefault = isDefault;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getRemoteControlId() {
        return remoteControlId;
    }

    public void setRemoteControlId(Long remoteControlId) {
        this.remoteControlId = remoteControlId;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public boolean getLongPress() {
        return longPress;
    }

    public void setLongPress(boolean longPress) {
        this.longPress = longPress;
    }

    public boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
