package app.billing2;

import java.util.ArrayList;

/**
 * PreloadTask calls this while holding approvedLock and passes the owner's live list.
 */
public interface PreloadCallback {

	/**
	 * 数据加载完成后的回调。
	 * @param itemList 加载完成的数据列表
	 */
	void onLoaded(ArrayList itemList);
}
