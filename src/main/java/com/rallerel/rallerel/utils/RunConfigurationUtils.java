/*
 * Process-wide holder of the run mode, created on the first getSharedInstance call and defaulting
 * to release until setRunMode changes it.
 */
package com.rallerel.rallerel.utils;

public class RunConfigurationUtils {
	
	private static RunConfigurationUtils sharedInstance;
	private int runMode = Constants.RC_MODE_RELEASE;
	
	public static RunConfigurationUtils getSharedInstance() {
		if (sharedInstance == null) sharedInstance = new RunConfigurationUtils();
		return sharedInstance;
	}
	
	public int getRunMode() {
		return runMode;
	}
	
	public void setRunMode(int runMode) {
		this.runMode = runMode;
	}

}
