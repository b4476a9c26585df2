/*
 * Immutable value built by PlayerHost.getTracks, one per track found; the title is empty when the
 * format has neither label nor language.
 */
package unnamed;

/**
 * One audio track of the current media: id from MyMagicExoTracks.id, title, and whether the player
 * plays it.
 */
public final class MediaTrack {

    public final int id;
    public final String title;
    public final boolean selected;

    public MediaTrack(int id, String title, boolean selected) {
        this.id = id;
        this.title = title;
        this.selected = selected;
    }
}
