package cn.com.lw.adkit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 时间变化时重算时段；每分钟一次（消息 2）刷新星期动画，改时间或时区（消息 1）刷新时段动画。
 */
class TimeChangeReceiver extends BroadcastReceiver {
	final SpriteWindow host;

	TimeChangeReceiver(SpriteWindow host) {
		this.host = host;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// hourSlot is set before the message is sent, so whatever handles it sees the new hour. A
		// minute tick sends 2 and any other action sends 1.
		host.hourSlot = host.hourToSlot(host.getHourOfDay());
		host.handler.sendEmptyMessage(Intent.ACTION_TIME_TICK.equals(intent.getAction()) ? 2 : 1);
	}
}
