/*
 * One localized news text of an app update, read through AppUpdateNews and tied to its update only
 * by updateId.
 */
package unnamed;

public class DbUpdateNews implements AppUpdateNews {

    private Long id;
    private Long updateId;
    private String language;
    private String text;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUpdateId() {
        return updateId;
    }

    public void setUpdateId(Long updateId) {
        this.updateId = updateId;
    }

    @Override
    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    @Override
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUpdate(DbUpdate update) {
        // Copies only the key, so a null update, or one not yet stored with an id, leaves updateId
        // null.
        updateId = update == null ? null : update.getId();
    }
}
