/*
 * Stores objects as JSON rows in a LitePal CacheBean table, keyed by the object's class name
 * joined with an assist string, and reads them back by parsing that JSON into the requested class.
 * cache inserts a row for a new key and rewrites only the JSON of an existing one. Once a limit
 * set through initCacheNumber is reached, a new key first deletes the row that findAll returns
 * first. query must use the same class and assist string that cache used, or it returns null.
 */
package com.garsavik.dao.service;

import android.content.ContentValues;

import com.garsavik.dao.domain.CacheBean;
import com.garsavik.util.JSONHelpUtil;
import com.garsavik.util.log.LogUtils;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 类的名称 : CacheDaoUtil <br>
 * 简要描述：存储Json的字符串到本地
 */
public class CacheDaoUtil {

	/** 总共可以缓存的个数 */
	private static int mCacheNumber = 0;

	/**
	 * 初始化缓存数量
	 * @param cacheNumber
	 *            缓存的条数
	 */
	public static void initCacheNumber(int cacheNumber) {
		if (cacheNumber == 0) {
			throw new IllegalArgumentException("cache number isn't 0");
		}
		mCacheNumber = cacheNumber;
	}

	/**
	 * 对象缓存
	 * @param obj
	 *            已经进行序列化的对象
	 * @param assist
	 *            区分对象的辅助字符串
	 */
	public static void cache(Object obj, String assist) {
		if (obj == null) {
			throw new IllegalArgumentException("cache result is null..");
		}
		String objJsonStr = JSONHelpUtil.toJSON(obj);
		// 数据库保存
		CacheBean cache = new CacheBean(obj.getClass().getName() + assist,
				objJsonStr);
		// Key example: an object of class com.example.Foo cached with assist "1" is stored under
		// "com.example.Foo1". The runtime class is used, so a subclass instance gets a different
		// key than its declared type.
		final List<CacheBean> list = DataSupport.where("cacheKey = ?",
				obj.getClass().getName() + assist).find(CacheBean.class);
		if (list == null || list.size() == 0) {
			// The default limit of 0 means no eviction. With a limit of 10 and 10 rows already
			// stored, one row is deleted before the 11th key is saved, which keeps the count at
			// 10.
			if (mCacheNumber != 0) {
				int count = DataSupport.count(CacheBean.class);
				if (count >= mCacheNumber) {// 当缓存大于设置多少个时，做缓存删除
					CacheBean firstCache = DataSupport
							.findAll(CacheBean.class).get(0);
					DataSupport.deleteAll(CacheBean.class,
							"cacheKey = ?", firstCache.getCacheKey());
				}
			}
			boolean isOk = cache.save();
			LogUtils.printE("加入缓存 = " + isOk + "  name = " + obj.getClass().getSimpleName());
		} else {
			int insertCount = updateCache(cache);
			LogUtils.printE("更新缓存" + obj.getClass().getSimpleName() + "   更新条数 = "
					+ insertCount);
		}
	}

	/**
	 * 查询缓存数据
	 * @param clazz
	 *            查询的功能业务接口类
	 * @param assist
	 *            区分对象的辅助字符串
	 * @return 返回当前查询的结果对象
	 */
	public static <T> T query(Class<T> clazz, String assist) {
		T result = null;
		List<CacheBean> list = DataSupport.where("cacheKey = ?",
				clazz.getName() + assist).find(CacheBean.class);
		// If several rows share the key, the first one is parsed; if none exists, the result stays
		// null.
		if (list != null && list.size() > 0) {
			CacheBean bean = list.get(0);
			String objJsonStr = bean.getCacheObjJsonStr();
			result = JSONHelpUtil.parseObject(objJsonStr, clazz);
		}
		return result;
	}

	/**
	 * 清空缓存
	 */
	public static void clearCache() {
		DataSupport.deleteAll(CacheBean.class);
	}

	/**
	 * 跟新CacheBean中的JOSN字符串数据
	 * @param cache
	 */
	private static int updateCache(CacheBean cache) {
		String cacheKey = cache.getCacheKey();
		ContentValues values = new ContentValues();
		values.put("cacheObjJsonStr", cache.getCacheObjJsonStr());
		return DataSupport.updateAll(CacheBean.class, values,
				"cacheKey = ?", cacheKey);
	}

	public static void clearAll() {
		DataSupport.deleteAll(CacheBean.class);
	}
}
