/*
 * Shows stored profiles in a list, with one row per profile holding a name button and a remove
 * button. The constructor takes a profile manager and a data store from the injected component,
 * then calls loadProfiles. loadProfiles reads every profile entity sorted by name, skips null
 * entries and entries without an id, and fills the adapter with a ProfileItem for each. Tapping a
 * name selects that profile and opens its settings. Removing asks for confirmation, deletes the
 * profile inside a database transaction, then reloads the list.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.mvas.stbemu.activities.AppSettings;
import com.mvas.stbemu.core.db.impl.models.DBProfileDao;

import java.util.List;

import mymagic.stb.tv.R;

public class ProfileAdapter extends ArrayAdapter<ProfileItem> {

    /**
     * Must be an Activity, because getView casts it to get a layout inflater.
     */
    public Context context;
    public int layoutId;
    public ProfileManager profileManager;

    public DataStore database;

    /**
     * Holder for the list items.
     */
    private static class ViewHolder {
        public Button nameView;
        public ImageButton removeButton;
    }

    /**
     * Constructor
     *
     * @param context The current context.
     * @param layoutId The resource ID of the layout used for each list item.
     */
    public ProfileAdapter(Context context, int layoutId) {
        super(context, layoutId);
        AppComponent app = Injector.component;
        profileManager = app.profileManagerProvider.get();
        database = app.dataStoreProvider.get();
        this.layoutId = layoutId;
        this.context = context;
        // Runs last because loadProfiles reads the database field assigned just above.
        loadProfiles();
    }

    /**
     * Load profiles from database.
     */
    public void loadProfiles() {
        // Clearing first stops a reload, such as the one after a delete, from adding the same rows
        // twice.
        clear();

        // The store is cast to DatabaseImpl, and its query builder passes through orderByName
        // before list(), so items are added in name order.
        Stream.of((List<ProfileEntity>) ((DatabaseImpl) database).select(ProfileEntity.class).queryBuilder()
                .map(ProfileAdapter::orderByName)
                .map(EntityQuery::list)
                .flatMap(Stream::of)
                .collect(Collectors.toList()))
                .filter(profile -> profile != null)
                .filter(profile -> profile.getId() != null)
                .map(ProfileItem::new)
                .forEach(this::add);

        notifyDataSetChanged();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already holds its ViewHolder in its tag, so the view lookups by id run
        // only when a row is first inflated.
        if (convertView == null) {
            convertView = ((Activity) context).getLayoutInflater().inflate(layoutId, parent, false);
            holder = new ViewHolder();
            holder.nameView = convertView.findViewById(R.id.stb_name);
            holder.removeButton = convertView.findViewById(R.id.stb_rem_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Get chosen profile
        ProfileItem item = getItem(position);

        // Set profile info
        holder.nameView.setText(item.profile.getName());

        // Set profile menu
        holder.nameView.setOnClickListener(view -> {
            // select() runs before the id check, so the profile is selected even when the settings
            // screen is not opened.
            item.profile.select();
            if (item.getProfileId() != null) {
                AppSettings.openProfile(context, item.getProfileId());
            } else {
                AppLog.logger.e("Incorrect profile. ID not found!");
            }
        });

        holder.removeButton.setOnClickListener(view -> {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setTitle(R.string.warning_title);
            dialogBuilder.setMessage(R.string.delete_profile_message);
            dialogBuilder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                // Delete profile here
                Long profileId = item.getProfileId();
                // deleteProfile runs inside a transaction on the session of the manager's own data
                // store.
                DaoProfileManager daoManager = (DaoProfileManager) this.profileManager;
                ((DatabaseImpl) daoManager.dataStore).session().runInTx(() -> daoManager.deleteProfile(profileId));

                // Rereads the store so the deleted row leaves the list.
                this.loadProfiles();
            });

            dialogBuilder.setNegativeButton(android.R.string.no,
                (dialog, which) -> dialog.cancel());

            dialogBuilder.setCancelable(true);

            dialogBuilder.create().show();
        });

        return convertView;
    }

    /**
     * Adds the name ordering and returns the same query, which lets it serve as a map step.
     */
    public static EntityQuery orderByName(EntityQuery query) {
        query.orderBy(DBProfileDao.Properties.Name);
        return query;
    }
}
