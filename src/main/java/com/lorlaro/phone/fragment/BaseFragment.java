/*
 * Base for the app's fragments. onCreate caches the application object and a BitmapUtils. VIP,
 * device, market, title and new-book calls are passed on to the application, and the getters fall
 * back to defaults while mApp is null. It also wraps an optional MainView: the sub-menu helpers do
 * nothing until setMainView is called, and the view's close event is routed to the onSubMenuClose
 * hook. Many methods are empty hooks for subclasses.
 */
package com.lorlaro.phone.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lorlaro.model.market.MarketInfo;
import com.lorlaro.phone.BookApplication;
import com.lorlaro.views.MainView;
import com.lidroid.xutils.BitmapUtils;

public class BaseFragment extends Fragment implements View.OnClickListener {
	private BookApplication mApp;
	private MainView mMainView;
	BitmapUtils mBitmapUtils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (BookApplication) getActivity().getApplication();
		mBitmapUtils = new BitmapUtils(getActivity());
	}

	public void onMenuStatusChanged(MainView.Status status) {
	}

	public String getTitle() {
		return null; 
	}

	public boolean isVipUser() {
		if (mApp == null)
			return false;

		return mApp.isVipUser();
	}

	/**
	 * Returns 2 when onCreate has not yet set mApp.
	 */
	public int getVipStatus() {
		if (mApp == null)
			return 2;

		return mApp.getVipStatus();
	}

	public String getDeviceId() {
		if (mApp == null)
			return null;

		return mApp.getDeviceId_2();
	}

	public MarketInfo getMarketInfo() {
		if (mApp == null)
			return null;

		return mApp.getMarketInfo();
	}

	/**
	 * Unlike the getters, this method and the two below call mApp with no null check, so onCreate
	 * must have run first.
	 */
	public void setNewBookCount(int count) {
		mApp.setNewBookCount(this, count);
	}

	public void setCurrentMenuTitle(String title) {
		mApp.setCurrentMenuTitle(this,title);
	}
	
	public BaseFragment getCurrentFragment(){
		return mApp.getCurrentFragment();
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
	}
	
    public void onClickTitle(View view) {
    }

	public void setSubMenuView(View v) {
		if (mMainView == null || v == null)
			return;

		mMainView.setSubMenu(v);
	}

	/**
	 * v must be non-null, because the close listener is set on it straight away.
	 */
	public void setMainView(MainView v) {
		mMainView = v;
		mMainView.setOnSubMenuListener(new MainView.OnSubMenuListener() {
			@Override
			public void OnClose() {
				onSubMenuClose();
			}
		});
	}

	public void onSubMenuClose() {

	}

	public MainView getMainView() {
		return mMainView;
	}

	public void openSubMenu() {
		if (mMainView != null)
			mMainView.openSubMenu();
	}

	public void closeSubMenu() {
		if (mMainView != null)
			mMainView.closeSubMenu();
	}
	
	/**
	 * Also shows the root view or hides it with GONE to match the flag. Before the view exists,
	 * only the superclass flag changes.
	 */
	public void setMenuVisibility(boolean menuVisible){
		super.setMenuVisibility(menuVisible);
		if (getView() != null)
			getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
	}
}
