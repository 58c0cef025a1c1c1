/*
 * Stores one string as a file, named at construction, in either the app's private files directory
 * or a folder on external storage, and reads it back whole. Writes replace the file with the
 * string's bytes in the platform default charset and throw IOException on failure. Reads never
 * throw; they return "" when the file is missing or cannot be read. Every public method is
 * synchronized on the instance, so calls on one object don't interleave, but two instances with
 * the same name share no lock.
 */
package com.tormetec.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RecordFile
{
	private Context m_context = null;
	private String m_filename = "";
	
	public RecordFile(String filename, Context context)
	{
		m_filename = filename;
		m_context = context;
	}
	
	public synchronized void WriteToApp(String data) throws IOException
	{
		File installation = new File(m_context.getFilesDir(), m_filename);
		writeInstallationFile(installation, data);
	}
	
	public synchronized void WriteToSD(String data) throws IOException
	{
		// When storage is not mounted for writing nothing is written and no error is raised.
		if(Environment.getExternalStorageState().equals(
	            Environment.MEDIA_MOUNTED))
		{
			// Path is external storage root, then "/tormetec/", package name, "/", as in
			// "<root>/tormetec/<package>/<filename>".
			String fileDir = Environment.getExternalStorageDirectory() + "/tormetec/" + m_context.getPackageName() + "/";
			File f = new File(fileDir);
			// The result of mkdirs is not checked; if the folder can't be made, the write below
			// throws instead.
			if(!f.exists()) f.mkdirs();
			
			File installation = new File(fileDir, m_filename);
			writeInstallationFile(installation, data);
		}
		
	}
	
	public synchronized String ReadFromApp()
	{
		try
		{			
			File installation = new File(m_context.getFilesDir(), m_filename);
			if(installation.exists())
			{
				return readInstallationFile(installation);
			}
		}
		catch(Exception ex)
		{
			Log.v("TEST", "inside has no file.");
		}
		// An empty result cannot be told apart from a file that exists but holds an empty string.
		return "";
	}
	
	public synchronized String ReadFromSD()
	{
		try
		{
			// This only requires that storage isn't removed, which is looser than the mounted
			// check used for writing; any other failure lands in the catch below.
			if(!Environment.getExternalStorageState().equals(
		            Environment.MEDIA_REMOVED))
			{
				
				String fileDir = Environment.getExternalStorageDirectory() + "/tormetec/" + m_context.getPackageName() + "/";
				File installation = new File(fileDir, m_filename);
				if(installation.exists())
				{
					return readInstallationFile(installation);
				}
			}
		}
		catch(Exception ex)
		{
			Log.v("TEST", "outside has no file.");
		}
		return "";
	}
	
	private String readInstallationFile(File installation) throws IOException
	{
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		// The whole file is loaded into memory, with its length narrowed to int.
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		return new String(bytes);
	}
	
	private void writeInstallationFile(File installation, String data) throws IOException
	{
		// FileOutputStream truncates an existing file, so each write replaces the old content
		// rather than appending.
		FileOutputStream out = new FileOutputStream(installation);
		out.write(data.getBytes());
		out.close();
	}
}
