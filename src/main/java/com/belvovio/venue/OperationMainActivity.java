/*
 * Hosts two fragment pages, venue choice and training, in a ViewPager under two header tabs, and
 * keeps the tabs, the title and a sliding indicator in step with the pager. Page indices 0 and 1
 * are fixed by the order in which fragments are added to list, and the same indices drive
 * onPageSelected, onPageScrolled and onClick. Each of those first resets both tabs to black, then
 * colours the active tab orange and sets the matching title. The activity registers itself with
 * VenuesApp on creation and removes itself in onDestroy.
 */
package com.belvovio.venue;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvovio.application.VenuesApp;
import com.belvovio.fragment.ChooseVenueFragment;
import com.belvovio.fragment.UserTrainFragment;
import com.belvovio.listener.GobackListener;
import com.belvovio.util.UtilScreen;
import com.belvovio.view.TabImageView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 运动主页
 */
public class OperationMainActivity extends FragmentActivity implements View.OnClickListener {
	@ViewInject(id = R.id.title)
	private TextView title;	// 页面标题
	@ViewInject(id = R.id.back_arrow)
	private ImageView back_arrow;	// 返回箭头
	@ViewInject(id = R.id.choose_venue)
	private TextView chooseVenue; // 选择场馆
	@ViewInject(id = R.id.train)
	private TextView train; // 拓展培训
	@ViewInject(id = R.id.viewPager)
	private ViewPager viewPager; // ViewPager菜单栏
	@ViewInject(id = R.id.tabImageView)
	private TabImageView tabImageView;    // 固定图片
	
	/**
	 * Ordered page list; a fragment's position in it is the page index used by every switch below.
	 */
	private List<Fragment> list = null;
	private FragmentPagerAdapter adapter;
	/**
	 * Half of the current swipe's pixel offset, passed to the indicator; only set and read in
	 * onPageScrolled.
	 */
	private int offset = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置状态条背景色
		UtilScreen.setStatusBar(this);
		UtilScreen.initSystemBar(this);
		setContentView(R.layout.layout_oper_main);
		FinalActivity.initInjectedView(this);
		// Registers under this name only while no other open instance holds it. onDestroy removes the
		// entry, so a re-created screen registers itself.
		if (!VenuesApp.getInstance().containsName("OperationMainActivity")) {
			VenuesApp.getInstance().putActivity("OperationMainActivity", this);
		}
		chooseVenue.setOnClickListener(this);
		train.setOnClickListener(this);
		
		// Matches page 0, which the pager shows first.
		title.setText(R.string.choose_venues);
		
		// 设置返回按钮点击事件
		GobackListener goback = new GobackListener(this);
		back_arrow.setOnClickListener(goback);
		initView();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		list = new ArrayList<Fragment>();
		ChooseVenueFragment chooseVenueFragment = new ChooseVenueFragment();
		UserTrainFragment userTrainFragment = new UserTrainFragment();
		
		list.add(chooseVenueFragment);
		list.add(userTrainFragment);
		
		// getItem returns the prebuilt instances from list rather than creating new ones, so each
		// page uses the fragment made in initView.
		adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public Fragment getItem(int position) {
				return list.get(position);
			}
			
		};
		
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Resetting first leaves only one tab orange after the switch.
				resetTextView();
				switch (position) {
				case 0:
					chooseVenue.setTextColor(Color.parseColor("#FF7700"));
					title.setText(R.string.choose_venues);
					break;
				case 1:
					train.setTextColor(Color.parseColor("#FF7700"));
					title.setText(R.string.user_train);
					break;
				default:
					break;
				}
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {
				// During a swipe ViewPager reports the left-hand page as position, so dragging
				// from page 0 toward page 1 keeps position at 0. A drag of 300 pixels passes
				// offset 150 with position 0.
				offset = positionOffsetPx / 2;
				
				resetTextView();
				
				// Runs on every scroll frame, so the highlighted tab and title follow the
				// left-hand page even mid-swipe.
				switch (position) {
				case 0:
					tabImageView.refreshRect(offset, position);
					chooseVenue.setTextColor(Color.parseColor("#FF7700"));
					title.setText(R.string.choose_venues);
					break;
				case 1:
					tabImageView.refreshRect(offset, position);
					train.setTextColor(Color.parseColor("#FF7700"));
					title.setText(R.string.user_train);
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int position) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		resetTextView();
		
		switch (v.getId()) {
		case R.id.choose_venue:
			// When the page changes, setCurrentItem also fires onPageSelected, which applies the
			// same colour and title again.
			viewPager.setCurrentItem(0);
			chooseVenue.setTextColor(Color.parseColor("#FF7700"));
			title.setText(R.string.choose_venues);
			break;
		case R.id.train:
			viewPager.setCurrentItem(1);
			train.setTextColor(Color.parseColor("#FF7700"));
			title.setText(R.string.user_train);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 重置顶部文本颜色
	 */
	private void resetTextView() {
		chooseVenue.setTextColor(Color.BLACK);
		train.setTextColor(Color.BLACK);
	}

	
	/**
	 * Left empty, so orientation change requests made on this activity are ignored.
	 */
	@Override
	public void setRequestedOrientation(int requestedOrientation) {
	}
	
	@Override
	protected void onDestroy() {
		Log.i("Tag", "onDestroy:Operation");
		// Removes the registration made in onCreate before the framework's own teardown runs.
		VenuesApp.getInstance().removeActivity("OperationMainActivity", this);
		super.onDestroy();
	}

}
