/*
 * Runs the trimmed command with Runtime.exec, waits for it to end, and reports success only for
 * exit code 0; any exception is logged and gives false.
 */
package com.nd.dianjin.other;

/**
 * 执行shell命令
 */
public class ShellUtils {

	public static boolean execCommand(String command) {
		try {
			Process process = Runtime.getRuntime().exec(command.trim());
			try {
				return process.waitFor() == 0;
			} finally {
				// All three process streams are closed whether waitFor returns or throws.
				process.getOutputStream().close();
				process.getInputStream().close();
				process.getErrorStream().close();
			}
		} catch (Exception e) {
			Logger.warn("ShellUtils", command + ": " + e);
			return false;
		}
	}
}
