/*
 * Reads the app's display name from its manifest label through the package manager.
 */
package com.dormevex.utils;

import android.content.Context;

public class EnvironmentMan
{
	public static String getAppName(Context context)
	{
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}
}
