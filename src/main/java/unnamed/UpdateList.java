/*
 * Response body of the updates call: the list of UpdateInfo entries.
 */
package unnamed;

import java.util.List;

public final class UpdateList {

    public List<UpdateInfo> updates;
}
