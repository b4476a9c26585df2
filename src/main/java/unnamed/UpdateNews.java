/*
 * One news text with its language tag, read through two getters.
 */
package unnamed;

public final class UpdateNews {

    public String language;
    public String text;

    public String getLanguage() {
        return language;
    }

    public String getText() {
        return text;
    }
}
