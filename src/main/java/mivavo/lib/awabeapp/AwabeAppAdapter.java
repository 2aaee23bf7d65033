/*
 * List adapter that binds each AppEntry to a row with title, description, icon, an install-or-open
 * action and a share button. Rows are recycled through a ViewHolder kept in the view's tag. Each
 * bind rebuilds texts and click listeners from the entry at that position. Icons load through
 * AwabeAppActivity's static ImageLoader when it has been set.
 */
package mivavo.lib.awabeapp;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivavo.library.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import mivavo.lib.common.UtilFunction;

import java.util.ArrayList;

public class AwabeAppAdapter extends BaseAdapter {

	/**
	 * Replaced by the constructor argument. A null list would make getCount throw.
	 */
	ArrayList<AppEntry> entries = new ArrayList<AppEntry>();
	Activity mContext;
	public Resources res;
	DisplayImageOptions optionsImage = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.ic_android_app)
			.showImageOnLoading(R.drawable.ic_android_app).cacheOnDisk(true)
			.cacheInMemory(true).considerExifParams(true).build();

	public AwabeAppAdapter(Activity context, ArrayList<AppEntry> entries) {
		mContext = context;
		this.entries = entries;
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row id is the entry's own id, as read from the database's id column.
		return entries.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder view;
		final AppEntry entry = entries.get(position);
		// Inflating only when no recycled view is given, and caching the child lookups in the tag,
		// keeps scrolling from repeating findViewById.
		if (vi == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.item_appawabe, null);
			view = new ViewHolder();
			view.tvtitle = (TextView) vi.findViewById(R.id.tv_title);
			view.tvinstall = (TextView) vi.findViewById(R.id.tv_install);
			view.tvdes = (TextView) vi.findViewById(R.id.tv_des);

			view.img = (ImageView) vi.findViewById(R.id.img_icon_app);
			view.btnShare = (ImageButton) vi.findViewById(R.id.btn_share);

			vi.setTag(view);
		} else {
			view = (ViewHolder) convertView.getTag();
		}
		view.tvtitle.setText(entry.getName());
		view.tvdes.setText(entry.getDes());

		// Label follows install state at bind time, so the list reflects installs made since the
		// last redraw.
		if (!UtilFunction.isAppInstall(mContext, entry.getStrpackage())) {
			view.tvinstall.setText("INSTALL");
		} else {
			view.tvinstall.setText("OPEN");
		}

		// The loader is null until AwabeAppActivity.initImageLoader has run. In that case no icon
		// load is started.
		if (AwabeAppActivity.imageloader != null) {
			AwabeAppActivity.imageloader.displayImage(entry.getLinkIcon(),
					view.img, optionsImage);
		}
		// Listeners are replaced on every bind so a recycled row acts on its current entry. The
		// click re-checks install state, so it opens the market or launches the app based on the
		// state at tap time.
		view.tvinstall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!UtilFunction.isAppInstall(mContext,
						entry.getStrpackage())) {
					UtilFunction.gotoAppMarket(mContext,
							entry.getStrpackage());
				} else {
					UtilFunction.openApp(mContext, entry.getStrpackage());
				}
			}
		});
		view.btnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UtilFunction.share(mContext, entry.getName(),
						entry.getDes(), entry.getStrpackage());
			}
		});
		return vi;
	}

	/**
	 * Holds a row's child views so recycled rows skip the lookups.
	 */
	static class ViewHolder {
		TextView tvtitle;
		TextView tvdes;
		TextView tvinstall;
		ImageView img;
		ImageButton btnShare;
	}

}
