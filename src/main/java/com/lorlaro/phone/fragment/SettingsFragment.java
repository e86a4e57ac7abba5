/*
 * Shows a grid of seven settings icons and opens the matching screen when one is tapped, with cell
 * 2 acting as the app-update entry. onCreateView builds the grid adapter first and then sends a
 * version request. If the reply's app version compares as newer than the installed version name,
 * the detail is stored, versionFlag is set and the grid is redrawn so cell 2 shows a badge.
 * Tapping cell 2 either opens the update screen for a result or shows a toast with the current
 * version. A cancelled return carrying bubble_dismiss clears the flag again, and the adapter reads
 * images and versionFlag straight from the fragment, so each state change becomes visible only
 * through notifyDataSetChanged.
 */
package com.lorlaro.phone.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorlaro.common.Constants;
import com.lorlaro.common.Utils;
import com.lorlaro.http.PostAsyncTask;
import com.lorlaro.model.IData;
import com.lorlaro.model.user.VersionBean;
import com.lorlaro.model.user.VersionDetail;
import com.lorlaro.phone.R;
import com.lorlaro.phone.activity.UserSetting.SettingAboutActivity;
import com.lorlaro.phone.activity.UserSetting.SettingGoupActivity;
import com.lorlaro.phone.activity.UserSetting.SettingHelpActivity;
import com.lorlaro.phone.activity.UserSetting.SettingLoveEyeActivity;
import com.lorlaro.phone.activity.UserSetting.SettingPaySwitchActivity;
import com.lorlaro.phone.activity.UserSetting.SettingSoundSwitchActivity;
import com.lorlaro.phone.activity.UserSetting.SettingYjDialogActivity;
import com.lorlaro.views.PlaybackFocusedGridView;
import com.lorlaro.views.ScaleButtonView;
import com.lorlaro.views.ToastExt;

import java.util.HashMap;
import java.util.Map;

public class SettingsFragment extends BaseFragment {

	/**
	 * Shared instance handed out by getInstance; a new fragment is created only while this is
	 * null, and the context argument is never used.
	 */
	private static SettingsFragment mSettingsFragment;
	private PlaybackFocusedGridView playbackFocusedGridView;
	private ImageAdapter imageAdapter;

	/**
	 * Last version detail from the server; it is null until a VersionBean reply arrives, and
	 * settingOnClick case 2 treats null as "no update".
	 */
	private VersionDetail detail = null;
	/**
	 * Set only by the version callback, cleared by onActivityResult, and read by getView to decide
	 * the badge on cell 2.
	 */
	private boolean versionFlag = false;
	public static final String S_VERSION_DETAIL = "version_detail";
	/**
	 * Array index equals the grid position passed to settingOnClick, so reordering entries here
	 * must be matched by the switch cases there.
	 */
	private Integer[] images = { R.drawable.user_setting_pay_img,
			R.drawable.user_setting_love_eyes_img,
			R.drawable.user_setting_download_img,
			R.drawable.user_setting_about_img,
			R.drawable.user_setting_sound_img,
			R.drawable.user_setting_opinion_img,
			R.drawable.user_setting_help_img
			};

	/**
	 * Kept so onDestroy can cancel a request that is still running; stays null if onCreateView
	 * never ran.
	 */
	private PostAsyncTask task = null;

	public static SettingsFragment getInstance(Context context) {

		if (mSettingsFragment == null) {

			mSettingsFragment = new SettingsFragment();
		}

		return mSettingsFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.settings_fragment, container,
				false);

		// The grid must exist before initGridView, which attaches the adapter to it.
		playbackFocusedGridView = view
				.findViewById(R.id.user_setting_gridview);

		playbackFocusedGridView.setDrawableToGrid(getResources()
				.getDrawable(R.drawable.user_center_gridview_sj));

		// The adapter is created before the request is sent, so it already exists when the reply's
		// callback calls notifyDataSetChanged.
		initGridView();
		checkNewVersion();
		return view;
	}

	@Override
	public void onResume() {

		super.onResume();
		
		// Redraws the cells on return so the badge matches versionFlag; this relies on
		// onCreateView having created imageAdapter.
		imageAdapter.notifyDataSetChanged();
	}

	/**
	 * 请求接口检查最新版本
	 */
	private void checkNewVersion() {

		// Posts to Constants.SERVER_ADDR and hands the callback a reply parsed as VersionBean.
		task = new PostAsyncTask(getActivity(), VersionBean.class,
				Constants.SERVER_ADDR);

		Map<String, String> params = new HashMap<String, String>();

		params.put("deviceType", Constants.DEVICE_TYPE_ANDROID);
		// operId is added only when market info exists; otherwise the request carries deviceType
		// alone.
		if (getMarketInfo() != null)
			params.put("operId", getMarketInfo().getId());

		task.setOnHttpCompletedListener(new PostAsyncTask.OnHttpCompletedListener() {

			@Override
			public void onCompleted(IData data) {

				// A reply of any other type leaves detail and versionFlag untouched; a VersionBean
				// without a detail sets detail to null.
				if (data instanceof VersionBean) {

					detail = ((VersionBean) data).getDetail();

					if (detail != null && detail.getAppVersion() != null) {

						Log.d("detail.getAppVersion()?", detail
								.getAppVersion()
								+ "");

						// Versions compare part by part as numbers: "1.10" is after "1.9".
						if (Utils.compareVersion(detail.getAppVersion(),
								Utils.getVersionName(getActivity())) > 0) {

							// A result of zero or below leaves the flag as it was, so an equal or
							// older server version never shows the badge.
							versionFlag = true;
							imageAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		});

		// The request body is built from the "version" name and the params map, and the listener
		// fires when the task completes.
		task.execute(Utils.joinStringBuffer("version", params));
	}

	/**
	 * 初始化gridview
	 */
	private void initGridView() {

		imageAdapter = new ImageAdapter(getActivity());
		playbackFocusedGridView.setAdapter(imageAdapter);
	}

	/**
	 * 设置跳转
	 */
	private void settingOnClick(int position) {

		// Stays null for case 2, which starts its own activity, and for positions outside 0 to 6,
		// so the final block starts nothing for those.
		Intent intent = null;
		switch (position) {
		case 0:

			intent = new Intent(getActivity(), SettingPaySwitchActivity.class);

			break;

		case 1:

			intent = new Intent(getActivity(), SettingLoveEyeActivity.class);

			break;

		case 2:

			// Compares again instead of reading versionFlag, so the update screen stays reachable
			// after the badge is dismissed while the server version is still newer.
			if (detail != null && detail.getAppVersion() != null) {

				if (Utils.compareVersion(detail.getAppVersion(),
						Utils.getVersionName(getActivity())) > 0) {

					Intent intentDownLoad = new Intent(getActivity(),
							SettingGoupActivity.class);

					Bundle bundle = new Bundle();

					// The update screen gets the whole detail as a Parcelable under
					// S_VERSION_DETAIL and its download URL under "update_url".
					bundle.putParcelable(S_VERSION_DETAIL, detail);

					intentDownLoad.putExtra("update_url",
							detail.getAppPathUrl());

					intentDownLoad.putExtras(bundle);
					intentDownLoad
							.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

					// Started for a result so onActivityResult can clear the badge; that method
					// does not check request code 0.
					startActivityForResult(intentDownLoad, 0);
				} else {

					// The toast reads version_new_text followed by "v" and the installed version
					// name.
					ToastExt.makeText(
							getActivity(),
							getString(R.string.version_new_text) + "v"
									+ Utils.getVersionName(getActivity()),
							Toast.LENGTH_LONG).show();
				}
			} else {

				// Same toast when no version reply, or no app version in it, has arrived yet.
				ToastExt.makeText(
						getActivity(),
						getString(R.string.version_new_text) + "v"
								+ Utils.getVersionName(getActivity()),
						Toast.LENGTH_LONG).show();
			}
			break;

		case 3:

			intent = new Intent(getActivity(), SettingAboutActivity.class);
			break;

		case 4:

			intent = new Intent(getActivity(), SettingSoundSwitchActivity.class);
			break;

		case 5:

			intent = new Intent(getActivity(), SettingYjDialogActivity.class);

			break;

		case 6:

			intent = new Intent(getActivity(), SettingHelpActivity.class);

			break;

		default:
			break;
		}

		if (intent != null) {

			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// With no returned data, nothing changes and the badge stays.
		if (data != null) {

			Bundle bundle = data.getExtras();

			// This branch runs whenever the child finishes without setting RESULT_OK.
			if (resultCode == Activity.RESULT_CANCELED) {

				// getBoolean yields false when the key is absent, so only an explicit true
				// dismisses the badge.
				boolean bubbleFlag = bundle.getBoolean("bubble_dismiss");

				if (bubbleFlag) {

					versionFlag = false;
					imageAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		if (task != null) {

			task.cancel(true);
		}
	}

	private class ImageAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater inflater;

		public ImageAdapter(Context context) {

			mContext = context;

			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {

			return images.length;
		}

		@Override
		public Object getItem(int position) {

			// Clicks are handled on each icon rather than through item lookup, so getItem and
			// getItemId carry no data.
			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			AppItem appItem;

			if (convertView == null) {

				// Inflated with no parent, so the layout's own root parameters are not applied
				// against the grid.
				View v = inflater.inflate(R.layout.user_pop_ment_item, null);

				appItem = new AppItem();
				appItem.mAppIcon = v
						.findViewById(R.id.test_pop_menu_item_img);
				appItem.versionFlag = v
						.findViewById(R.id.test_version_flag);
				v.setTag(appItem);
				convertView = v;
			} else {

				appItem = (AppItem) convertView.getTag();
			}

			appItem.mAppIcon.setImageResource(images[position]);

			// Recycled views may hold any position, but only cell 2 ever shows the badge, so every
			// other position hides it.
			if (position == 2 && versionFlag) {
				appItem.versionFlag.setVisibility(View.VISIBLE);
			} else {
				appItem.versionFlag.setVisibility(View.GONE);
			}

			// The position is stored on the recycled icon and read at click time, so a reused view
			// reports the position it was last bound to.
			appItem.mAppIcon.setTag(position);

			appItem.mAppIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					settingOnClick((Integer) v.getTag());
				}
			});

			return convertView;
		}

		class AppItem {

			public ScaleButtonView mAppIcon;
			public ImageView versionFlag;
		}

	}

}
