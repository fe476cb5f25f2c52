/*
 * Static helpers that format the current time as a 14-digit yyyyMMddHHmmss string and write debug
 * or error log lines, both gated by the debug flag.
 */
package com.renmelin.service;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {
	
	private static final boolean debug = true;
	public static String getCurTimeStr(){
		SimpleDateFormat df=new SimpleDateFormat("yyyyMMddHHmmss");
        return df.format(new Date());
		
	}
	public static void printStr(String tag,String data){
		if(debug){
			Log.d(tag,data);
		}
	}
	public static void printErr(String tag,String data){
		if(debug){
			Log.e(tag,data);
		}
	}
}
