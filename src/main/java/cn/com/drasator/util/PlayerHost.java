package cn.com.drasator.util;

/**
 * 播放器的宿主, 接收播放器的命令: 0关闭 1下载
 * 
 */
public interface PlayerHost {
	/**
	 * Values other than 0 and 1 carry no meaning here.
	 */
	void handleCommand(int command);
}
