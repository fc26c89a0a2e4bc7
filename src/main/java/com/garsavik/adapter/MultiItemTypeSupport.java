package com.garsavik.adapter;

/**
 * 类名 : MultiItemTypeSupport<br>
 * 功能描述 : 适配器(通用)实体回调
 */
public interface MultiItemTypeSupport<T> {

	/**
	 * 获取布局ID
	 * @param position 位置
	 * @param t 泛型
	 * @return 布局ID
	 */
	int getLayoutId(int position, T t);
}
