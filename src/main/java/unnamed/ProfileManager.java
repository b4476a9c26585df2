/*
 * Looks up profiles by id or as the current one, and deletes them by id.
 */
package unnamed;

public interface ProfileManager {

    ProfileEntity getCurrentProfile();

    ProfileEntity getProfile(Long id);

    void deleteProfile(Long id);
}
