/*
 * Sends a message to the Android log at one of five levels, tagged with the caller's class name
 * and prefixed with the caller's method name. Each call reads the current thread's stack trace, so
 * every message pays that cost.
 */
package com.tormetec.utils;

import android.util.Log;

public class LogManager
{
	// Index 3 of the stack trace is the caller of these methods; its class name is used as the tag
	public static void LogError(String info) 
	{
		// A call to LogError("x") from method bar of class Foo logs tag Foo's full class name and
		// message "bar - x"; routing these calls through another helper would make that helper the
		// reported caller.
		StackTraceElement st = Thread.currentThread().getStackTrace()[3];
		Log.e(st.getClassName(), st.getMethodName() + " - " + info);		
	}
	
	public static void LogWarn(String info) 
	{
		StackTraceElement st = Thread.currentThread().getStackTrace()[3];
		Log.w(st.getClassName(), st.getMethodName() + " - " + info);		
	}
	
	public static void LogInfo(String info) 
	{
		StackTraceElement st = Thread.currentThread().getStackTrace()[3];
		Log.i(st.getClassName(), st.getMethodName() + " - " + info);
	}
	
	public static void LogDebug(String info) 
	{
		StackTraceElement st = Thread.currentThread().getStackTrace()[3];
		Log.d(st.getClassName(), st.getMethodName() + " - " + info);		
	}

	public static void LogVerbose(String info) 
	{
		StackTraceElement st = Thread.currentThread().getStackTrace()[3];
		Log.v(st.getClassName(), st.getMethodName() + " - " + info);		
	}
	
};
