/*
 * Adapter over stored app updates that shows one row per update, with buttons to show release
 * notes, toggle the ignored flag and start a download. The constructor takes the database and
 * installer from the injector and loads non-ignored updates at once. reload swaps the contents and
 * remembers its filter so later reloads keep it. Normal and drop-down rows share getItemView,
 * which reuses a tagged view holder and sets every listener again on each call.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.annimon.stream.Stream;
import com.mvas.stbemu.core.db.impl.models.DBUpdateDao;

import org.greenrobot.greendao.query.WhereCondition;

import mymagic.stb.tv.R;

public final class UpdateListAdapter extends ArrayAdapter<AppUpdate> {

	public Database dataStore;
	public UpdateInstaller installer;
	/**
	 * Filter of the last reload, reused after an ignore toggle.
	 */
	public boolean showIgnored = false;
	public Context context;
	public int layoutResId;

	public UpdateListAdapter(Context context, int layout) {
		super(context, layout);
		this.layoutResId = layout;
		this.context = context;
		AppComponent component = Injector.component;
		dataStore = component.databaseProvider.get();
		installer = component.updateInstallerProvider.get();
		reload(false);
	}

	public void reload(boolean includeIgnored) {
		showIgnored = includeIgnored;
		clear();
		// With includeIgnored false, only rows whose ignored flag is false are shown.
		if (includeIgnored) {
			addAll(((DatabaseImpl) dataStore).loadAll(AppUpdate.class));
		} else {
			addAll(((DatabaseImpl) dataStore).queryWhere(AppUpdate.class,
					DBUpdateDao.Properties.Is_ignored.eq(false), new WhereCondition[0]));
		}
		notifyDataSetChanged();
	}

	@Override
	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {
		return getItemView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(position, convertView, parent);
	}

	public final View getItemView(int position, View convertView, ViewGroup parent) {
		UpdateViewHolder viewHolder;
		if (convertView == null) {
			// The context must be an Activity, since inflation uses its layout inflater.
			convertView = ((Activity) context).getLayoutInflater().inflate(layoutResId, parent, false);
			viewHolder = new UpdateViewHolder();
			viewHolder.nameView = convertView.findViewById(R.id.update_item_name);
			viewHolder.sizeView = convertView.findViewById(R.id.update_item_size);
			viewHolder.timestampView = convertView.findViewById(R.id.update_item_timestamp);
			viewHolder.installButton = convertView.findViewById(R.id.btn_install_update);
			viewHolder.infoButton = convertView.findViewById(R.id.btn_show_update_info);
			viewHolder.ignoreButton = convertView.findViewById(R.id.btn_ignore_update);
			viewHolder.newsView = convertView.findViewById(R.id.app_update_news);
			// Storing the holder as the tag lets recycled views skip the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (UpdateViewHolder) convertView.getTag();
		}
		final AppUpdate item = getItem(position);
		viewHolder.nameView.setText(item.getName());
		viewHolder.sizeView.setText(context.getString(R.string.app_update_size, AppUtils.formatSize(item.getSize().intValue(), true)));
		viewHolder.timestampView.setVisibility(View.GONE);
		// Toggles the notes between shown and hidden, switches the button label to match and keeps
		// focus on the button.
		viewHolder.infoButton.setOnClickListener(view -> {
			if (viewHolder.newsView.getVisibility() == View.GONE) {
				viewHolder.infoButton.setText(context.getString(R.string.app_update_action_hide_info));
				viewHolder.newsView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.infoButton.setText(context.getString(R.string.app_update_action_show_info));
				viewHolder.newsView.setVisibility(View.GONE);
			}
			viewHolder.infoButton.requestFocus();
		});
		String currentLang = ((UpdateManager) installer).resolveLanguage();
		// Uses the first news entry whose language equals the current one, or the not-available
		// text when none matches.
		viewHolder.newsView.setText(String.format(
				context.getString(R.string.app_update_changelog),
				Stream.of(item.getNews())
						.filter(news -> news.getLanguage().equals(currentLang))
						.map(AppUpdateNews::getText)
						.findFirst()
						.orElse(context.getString(R.string.app_update_news_not_available))));
		// Each bind starts collapsed, since a recycled row may have been left expanded.
		viewHolder.newsView.setVisibility(View.GONE);
		viewHolder.infoButton.setText(context.getString(R.string.app_update_action_show_info));
		if (item.getIsIgnored()) {
			viewHolder.ignoreButton.setText(context.getString(R.string.app_update_action_restore));
		} else {
			viewHolder.ignoreButton.setText(context.getString(R.string.app_update_action_ignore));
		}
		// Flips the flag, saves it and reloads with the current filter, so while ignored updates
		// are hidden the row drops out of the list.
		viewHolder.ignoreButton.setOnClickListener(view -> {
			item.setIsIgnored(!item.getIsIgnored());
			((DatabaseImpl) dataStore).update(item);
			reload(showIgnored);
		});
		viewHolder.installButton.setOnClickListener(view -> {
			try {
				((UpdateManager) installer).downloadUpdate(context, item.getId());
			} catch (UpdateException e) {
				AppLog.logger.exception(e);
			}
		});
		return convertView;
	}

	private static class UpdateViewHolder {
		public TextView nameView;
		public TextView sizeView;
		public TextView timestampView;
		public TextView installButton;
		public TextView infoButton;
		public TextView ignoreButton;
		public TextView newsView;
	}
}
