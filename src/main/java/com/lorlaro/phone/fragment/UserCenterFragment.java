/*
 * Shows a grid of seven user-center icons and opens the matching screen when one is tapped. Each
 * tap first calls the host FullScreenActivity's checkLogin, and nothing is opened unless it
 * returns true. The adapter queries that activity on every bind: whether today's sign-in is done
 * decides the marker on cell 2, and whether the user is logged in decides if cell 6 is shown.
 * onResume and setUserVisibleHint redraw the grid so these answers are re-read, and the casts
 * require the host activity to be a FullScreenActivity.
 */
package com.lorlaro.phone.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorlaro.phone.R;
import com.lorlaro.phone.activity.FullScreenActivity;
import com.lorlaro.phone.activity.book.VipServiceActivity;
import com.lorlaro.phone.activity.chongzhi.ChongzhiActivity;
import com.lorlaro.phone.activity.login.LoginDialogActivity;
import com.lorlaro.phone.activity.userCenter.Growthcurve;
import com.lorlaro.phone.activity.userCenter.ModifyDataActivity;
import com.lorlaro.phone.activity.userCenter.UserLikeBookActivity;
import com.lorlaro.phone.activity.zhgy.ZhgyActivity;
import com.lorlaro.views.PlaybackFocusedGridView;
import com.lorlaro.views.ScaleButtonView;
import com.lorlaro.views.ToastExt;

public class UserCenterFragment extends BaseFragment {

	/**
	 * Shared instance from getInstance; created only while null, and the context argument is never
	 * used.
	 */
	private static UserCenterFragment mUserCenterFragment;
	private PlaybackFocusedGridView playbackFocusedGridView;
	private ImageAdapter imageAdapter;

	/**
	 * Array index equals the position handled by the switch in userCenterOnclick, so both must
	 * change together.
	 */
	private Integer[] images = { R.drawable.u9, R.drawable.u4, R.drawable.u1,
			R.drawable.u5, R.drawable.u3, R.drawable.user_center_vip,
			R.drawable.user_setting_logout_img };

	public static UserCenterFragment getInstance(Context context) {

		if (mUserCenterFragment == null) {

			mUserCenterFragment = new UserCenterFragment();
		}

		return mUserCenterFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_center_fragment, container,
				false);

		playbackFocusedGridView = view
				.findViewById(R.id.user_center_gridview);
		playbackFocusedGridView.setDrawableToGrid(getResources().getDrawable(
				R.drawable.user_center_gridview_sj));
		// onResume calls notifyDataSetChanged on the adapter created here, so it must run before
		// the fragment resumes.
		initGridView();
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && imageAdapter != null) {

			// Calls onResume when paging makes the fragment visible, so the sign-in marker and
			// logout cell are refreshed. Before onCreateView there is no grid to refresh yet.
			onResume();
		}
	}

	@Override
	public void onResume() {

		super.onResume();

		// Rebinding makes getView ask the activity again for sign-in and login state.
		imageAdapter.notifyDataSetChanged();
	}

	/**
	 * 初始化gridview
	 */
	@SuppressLint("NewApi")
	private void initGridView() {
		imageAdapter = new ImageAdapter(getActivity());
		playbackFocusedGridView.setAdapter(imageAdapter);
	}

	/**
	 * 设置跳转
	 */
	private void userCenterOnclick(int flag) {

		// When checkLogin returns false, the tap does nothing further here.
		if (((FullScreenActivity) getActivity()).checkLogin()) {

			// Stays null for unknown positions and for case 6 when no one is logged in, so the
			// final block starts nothing for those.
			Intent intent = null;

			switch (flag) {
			case 0:
				// 成长曲线
				intent = new Intent(getActivity(), Growthcurve.class);
				break;

			case 1:
				// 我喜欢
				intent = new Intent(getActivity(), UserLikeBookActivity.class);
				break;
			case 2:
				// 账户
				intent = new Intent(getActivity(), ZhgyActivity.class);
				break;
			case 3:
				// 充值
				intent = new Intent(getActivity(),
						ChongzhiActivity.class);
				break;

			case 4:

				intent = new Intent(getActivity(), ModifyDataActivity.class);

				break;

			case 5:

				intent = new Intent(getActivity(), VipServiceActivity.class);

				break;

			case 6:

				// Cell 6 opens LoginDialogActivity with isNull set to false only for a logged-in
				// user; otherwise a short toast says the user is not logged in.
				if (((FullScreenActivity) getActivity()).isLogined()) {

					intent = new Intent(getActivity(), LoginDialogActivity.class);
					intent.putExtra("isNull", false);
				} else {

					ToastExt.makeText(getActivity(), "您未登录", Toast.LENGTH_SHORT)
							.show();
				}

				break;

			default:
				break;
			}

			if (intent != null) {

				// Unlike the settings grid, no launch flags are set here.
				startActivity(intent);
			}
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

				View v = inflater.inflate(R.layout.user_pop_ment_item, null);

				appItem = new AppItem();
				appItem.mAppIcon = v
						.findViewById(R.id.test_pop_menu_item_img);
				appItem.mAppTop = v
						.findViewById(R.id.test_version_flag);
				v.setTag(appItem);
				convertView = v;
			} else {

				appItem = (AppItem) convertView.getTag();
			}

			// Only cell 2 can show the marker; the else branch hides it on every other position
			// because recycled views may still show it.
			if(position == 2){
				// Marker shown while today's sign-in is not done; other positions never show it.
				if(!((FullScreenActivity) getActivity()).getTodaySigning()){
					appItem.mAppTop.setImageResource(R.drawable.signin_top);
					appItem.mAppTop.setVisibility(View.VISIBLE);
				}else{
					appItem.mAppTop.setVisibility(View.GONE);
				}
			
			}else{
				appItem.mAppTop.setVisibility(View.GONE);
			}
			
			// Hides the cell 6 icon when logged out so it cannot be tapped, and shows it again
			// otherwise, since a recycled view may arrive hidden.
			if (position == 6
					&& !((FullScreenActivity) getActivity()).isLogined()) {

				appItem.mAppIcon.setVisibility(View.GONE);
			} else {

				appItem.mAppIcon.setVisibility(View.VISIBLE);
			}

			appItem.mAppIcon.setImageResource(images[position]);

			// The position is read back from the tag at click time, so a reused view reports the
			// position it was last bound to.
			appItem.mAppIcon.setTag(position);

			appItem.mAppIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					userCenterOnclick((Integer) v.getTag());
				}
			});

			return convertView;
		}

		class AppItem {

			public ScaleButtonView mAppIcon;
			public ImageView mAppTop;
		}
	}
}
