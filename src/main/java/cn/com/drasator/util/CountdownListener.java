package cn.com.drasator.util;

/**
 * 倒计时的显示方
 * 
 */
public interface CountdownListener {
	/** 每秒一次, remaining为0时计时结束 */
	void onTick(int remaining);
}
