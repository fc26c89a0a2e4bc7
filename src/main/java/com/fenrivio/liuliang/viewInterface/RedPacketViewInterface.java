/*
 * Callbacks for a red packet list: the adapter items or a failure message, opening one packet by
 * its URL, id and position, plus loading and toast signals.
 */
package com.fenrivio.liuliang.viewInterface;

import com.fenrivio.liuliang.bean.RedPackageAdapterBean;

import java.util.List;

public interface RedPacketViewInterface {
	void getDataFailed(String msg);

	void setData(List<RedPackageAdapterBean> result);

	void gotoGetRedPacket(String filler_url, String filler_id, String position);

	void disLoading();

	void showToast(String message);

	void showLoading();
}
