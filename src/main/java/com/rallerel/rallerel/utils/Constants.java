package com.rallerel.rallerel.utils;

/**
 * Run mode values compared against RunConfigurationUtils.getRunMode().
 */
public class Constants
{
	// This will take care of the Run modes.
	public static final int RC_MODE_DEVELOPMENT = 0;
	public static final int RC_MODE_RELEASE = 1; // Enable - Disable Flurry, Crittercism, Enable - disable logs.
}
