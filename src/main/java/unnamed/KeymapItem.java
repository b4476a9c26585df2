/*
 * Immutable row of the key map list: stored id, key name, action and long-press flag, shown by
 * KeymapItemBinding.
 */
package unnamed;

public class KeymapItem {

    public final Long id;

    public final String keyName;

    public final String action;

    public final boolean longPress;

    public KeymapItem(Long id, String keyName, String action, boolean longPress) {
        this.id = id;
        this.keyName = keyName;
        this.action = action;
        this.longPress = longPress;
    }
}
