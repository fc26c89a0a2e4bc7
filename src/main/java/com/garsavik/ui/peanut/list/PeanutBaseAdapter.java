package com.garsavik.ui.peanut.list;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/*
 * 注意此抽象类汇获取getView(),所以在填充View构建布局时，布局的xml上必须对外部容器知道时LinearLayout.
 */
public abstract class PeanutBaseAdapter {

	/**
	 * Holds the latest batch only; addViewToList clears it before it builds the views again.
	 */
	private ArrayList<View> views = new ArrayList<View>();
	private int counts;

	/**
	 * @param parent
	 *            传入ListView对象
	 * @see 将View放进整个View数组列表中
	 */
	public void addViewToList(ViewGroup parent) {
		// counts is refreshed on every call, and the list is emptied, so both describe the latest
		// batch.
		views.clear();
		counts = getCount();
		if (counts != 0) {
			for (int i = 0; i < counts; i++) {
				views.add(getView(i, parent));
			}
		}

	}

	public ArrayList<View> getViewList() {

		return views;
	}

	public int getCounts() {
		return counts;
	}

	public abstract int getCount();

	public abstract View getView(int position, ViewGroup parent);
}
