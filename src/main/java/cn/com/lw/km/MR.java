package cn.com.lw.km;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.drasator.util.AdStore;
import cn.com.drasator.util.ApiClient;

/**
 * 网络变化时重发AdStore保存的上报; 再失败(如仍无网络)的会重新保存
 * 
 */
public class MR extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final Context app = context.getApplicationContext();
		// goAsync keeps the broadcast alive while the thread works. finish releases it.
		final PendingResult result = goAsync();
		new Thread() {
			public void run() {
				ApiClient client = ApiClient.getInstance(app);
				for (String entry : AdStore.take(app, AdStore.ADS)) {
					// Entries are "kind,key". The limit of 2 keeps any further commas inside the
					// key. Kind 0 refetches an item, 1 a query list, 2 the first page, and
					// anything else sends an action.
					String[] kindKey = entry.split(",", 2);
					switch (Integer.parseInt(kindKey[0])) {
					case 0:
						client.fetchItem(kindKey[1], 1, -1);
						break;
					case 1:
						client.fetchListByQuery(kindKey[1], 3, null);
						break;
					case 2:
						client.fetchListPage(kindKey[1], 5, null, 0);
						break;
					default:
						client.sendAction(kindKey[1], 1, false);
					}
				}
				for (String key : AdStore.take(app, AdStore.ACTIONS)) {
					client.sendAction(key, 1, true);
				}
				result.finish();
			}
		}.start();
	}
}
