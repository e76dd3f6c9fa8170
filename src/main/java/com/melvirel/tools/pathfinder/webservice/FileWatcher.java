package com.melvirel.tools.pathfinder.webservice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This Class watches for new xml input file arraival,detects the arrival and updates the internal
 * state 
 *
 */
public class FileWatcher 
{
	/**
	 * Static, so all watchers and their timer tasks share the name and the flag.
	 */
	static File file2Watch=null;
	/**
	 * Starts true, so the first getDoc parses without waiting for a check.
	 */
	public static boolean newfile=true;

	/**
	 * starts a watching timer which checks for  xml input file arrival.
	 * gets the name  of input xml file from parser.properties
	 */
	FileWatcher()
	{
		Properties prop = new Properties();
		try {
			prop.load(new FileInputStream("parser.properties"));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		file2Watch=new File(prop.getProperty("xml file"));
		// Arguments are seconds: first check after 300 s, then every 300 s.
		new CheckFile(file2Watch,300,300);

	}


	/*
	 * gets the current state of the file which has arrived.
	 */

	public File getFile() throws FileNotFoundException
	{
		// Hands the file over: it deletes the previous .current copy, clears newfile, and renames
		// the watched file to name.current. The watched name is then absent until a new file
		// arrives. The returned File points at .current even if the rename fails.
		if(!file2Watch.exists())
		{
			System.out.println("No file named"+file2Watch+"exists");

		}
		File currentFile=new File(file2Watch.getAbsolutePath()+".current");
		if(currentFile.exists())
		{
			currentFile.delete();
		}

		Properties prop = new Properties();
		newfile=false;
		try {

			prop.load(new FileInputStream("parser.properties"));//loading the configuration properties

		} catch (IOException e1) {
			e1.printStackTrace();
		}
		file2Watch=new File(prop.getProperty("xml file"));//Setting the input xml file name

		if(!file2Watch.renameTo(new File(file2Watch.getAbsolutePath()+".current")))//renames input file to current state
		{
			System.out.println("rename failed");
		}
		System.out.println("giving file:"+currentFile.getName());
		return currentFile;
	}

	/*
	 * checks if the xml file is new or the current state
	 */

	public boolean isnewFile()
	{
		return newfile;
	}
	public static void main(String[] args) 
	{
		FileWatcher FW=new FileWatcher();
		String file_2Watch=null;
		try {
			file_2Watch=FW.getFile().getName();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		System.out.println("file2Watch="+file_2Watch);
	}

	/*
	 * this class detects the arrival of input new xml file
	 */
	public class CheckFile {
		Timer timer;
		public CheckFile(File file, int seconds, int interval) 
		{

			timer = new Timer();
			// A Timer thread is not a daemon, so it keeps the JVM running.
			timer.schedule(new RemindTask(), seconds*1000,interval*1000);
		}

		class RemindTask extends TimerTask {
			public void run() 
			{
				System.out.println("chekin for file");
				// Only sets the flag; getFile is what clears it.
				if(file2Watch.exists())
				{
					System.out.println("new file arrived");
					newfile=true;
				}
			}
		}
	}
}
