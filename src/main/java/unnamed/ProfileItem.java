/*
 * List entry wrapping one ProfileEntity; getProfileId reads the entity's id on each call.
 */
package unnamed;

public class ProfileItem {

    public final ProfileEntity profile;

    public ProfileItem(ProfileEntity profile) {
        this.profile = profile;
    }

    public Long getProfileId() {
        return profile.getId();
    }
}
