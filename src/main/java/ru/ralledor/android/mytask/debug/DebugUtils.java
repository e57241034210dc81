/*
 * Formats the current time as a timestamp for debug output.
 */
package ru.ralledor.android.mytask.debug;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DebugUtils 
{
	public static void writeRequest(String url, String data, String post, int responseCode, String result) 
	{
	}
	
	public static String getTime()
	{
		// 24-hour clock, default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd - HH:mm:ss");
		return sdf.format(new Date());
	}
}
