/*
 * Shows two top tabs above a two-page ViewPager and keeps them in step. Tapping a tab moves the
 * pager, and selecting a page recolors the tabs. onCreateView finds the tab views before it builds
 * the pager, because the page listener writes to the tab fields. The selected tab is drawn as
 * colored text on white and the other as white text on the chosen color. The same two color pairs
 * are written at setup and in the page listener, so a change to the colors must be made in both
 * places.
 */
package com.fenrivio.liuliang.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;

public class ExchangeFlowFragment extends Fragment {

	private TextView tv_efficient_exchange;
	private TextView tv_flow_list;
	
	private ViewPager mPager;
	private ArrayList<Fragment> fragmentList;
	/**
	 * Position of the page last selected, written only by the page listener.
	 */
	private int currIndex;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View view = inflater.inflate(R.layout.fragment_exchange_flow, container,
				false);
		Log.e("ExchangeFlowFragment", "创建ExchangeFlowFragment");
		init();
		InitTextView(view);
		InitViewPager(view);
		
		return view;
	}

	public void init() {
		
	}

	public void InitTextView(View view) {
		tv_efficient_exchange = (TextView) view
				.findViewById(R.id.top_tv_exchange);
		tv_flow_list = (TextView) view.findViewById(R.id.top_tv_flow_list);

		// These starting colors mark the first tab as selected, matching page 0. They are needed
		// because the page listener is registered after setCurrentItem(0) and so does not run for
		// the first page.
		tv_efficient_exchange.setTextColor(getResources().getColor(
				R.color.home_bottom_background));
		tv_efficient_exchange.setBackgroundColor(Color.WHITE);

		tv_flow_list.setTextColor(Color.WHITE);
		tv_flow_list.setBackgroundColor(getResources().getColor(
				R.color.home_bottom_chosen));
		

		tv_efficient_exchange.setOnClickListener(new txListener(0));
		tv_flow_list.setOnClickListener(new txListener(1));
	}
	
	/**
	 * Each listener holds a fixed page index, 0 for the first tab and 1 for the second. mPager is
	 * read at click time, so it only has to be set before the first tap.
	 */
	public class txListener implements View.OnClickListener {
		private int index = 0;

		public txListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}

	public void InitViewPager(View view) {
		mPager = (ViewPager) view.findViewById(R.id.exchange_viewpager);
		fragmentList = new ArrayList<Fragment>();

		Fragment efficientExchangeFragment = new EfficientExchangeFragment();
		Fragment flowListFragment = new FlowListFragment();

		fragmentList.add(efficientExchangeFragment);
		fragmentList.add(flowListFragment);

		// Uses the child fragment manager because these pages live inside this fragment; list
		// order gives page order.
		mPager.setAdapter(new MyFragmentPagerAdapter(
				getChildFragmentManager(), fragmentList));
		
		mPager.setCurrentItem(0);

		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			currIndex = position;
			// Position 0 gives case 1 and position 1 gives case 2. Any other position leaves the
			// colors unchanged.
			switch (currIndex + 1) {
			case 1:
				tv_efficient_exchange
						.setTextColor(getResources().getColor(
								R.color.home_bottom_background));
				tv_efficient_exchange.setBackgroundColor(Color.WHITE);

				tv_flow_list.setTextColor(Color.WHITE);
				tv_flow_list.setBackgroundColor(getResources().getColor(
						R.color.home_bottom_chosen));
				
				break;
			case 2:
				tv_flow_list.setTextColor(getResources().getColor(
						R.color.home_bottom_background));
				tv_flow_list.setBackgroundColor(Color.WHITE);

				tv_efficient_exchange.setTextColor(Color.WHITE);
				tv_efficient_exchange.setBackgroundColor(getResources()
						.getColor(R.color.home_bottom_chosen));
				break;
			}
		}
	}

}
