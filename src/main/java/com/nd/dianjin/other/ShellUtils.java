package com.nd.dianjin.other;

/**
 * 执行shell命令
 */
public class ShellUtils {

	public static boolean execCommand(String command) {
		try {
			return Runtime.getRuntime().exec(command.trim()).waitFor() == 0;
		} catch (Exception e) {
			Logger.warn("ShellUtils", command + ": " + e);
			return false;
		}
	}
}
