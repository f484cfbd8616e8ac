/*
 * Crash and log reporter. Installed as an uncaught-exception handler, it builds a text report from
 * a timestamp, device and build details, internal storage sizes and the stack trace, writes it
 * under localPath and/or posts it to url, then passes the crash to the handler that was the
 * default when it was constructed. startRecordingLogs and stopRecordingLogs run a background
 * logcat reader and, on stop, emit the same report with the captured log instead of a stack trace.
 * Device details live in instance fields that RecoltInformations refills each time a report is
 * built.
 */
package com.cyletro.starstruck;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class CustomExceptionHandler extends AsyncHttpResponseHandler implements Thread.UncaughtExceptionHandler 
{

	private static final String TAG = "StarStruck";
	
	/**
	 * Directory for report files; null turns file output off.
	 */
	private String localPath;
    /**
     * Upload address; null turns upload off.
     */
    private String url;
    /**
     * Captured in the constructor, so it is whatever default handler existed before this one was
     * installed; uncaughtException always forwards to it last.
     */
    private Thread.UncaughtExceptionHandler defaultUEH;
    
    String VersionName;
    String PackageName;
    String FilePath;
    String PhoneModel;
    String AndroidVersion;
    String Board;
    String Brand;
    String Device;
    String Display;
    String FingerPrint;
    String Host;
    String ID;
    String Model;
    String Product;
    String Tags;
    long Time;
    String Type;
    String User;
    
    /**
     * Null until the first startRecordingLogs call; replaced only when the previous reader has
     * finished.
     */
    ReadLogThread mReadLogThread = null;

    
	/**
	 * Bytes free on the data partition, as available blocks times block size: 1000 blocks of 4096
	 * bytes give 4,096,000. Both factors are long, so the product does not overflow int.
	 */
	public long getAvailableInternalMemorySize() 
    {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }
    
	/**
	 * Same calculation as the available size, using the total block count.
	 */
	public long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }
    
    
    /**
     * getPackageInfo runs first, so if it throws, every field keeps its previous value (null
     * before the first successful call) and the exception is only printed.
     */
    void RecoltInformations(Context context)
    {
        try
        {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi;

            // Version
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            VersionName = pi.versionName;
            // Package name
            PackageName = pi.packageName;
            // Device model
            PhoneModel = android.os.Build.MODEL;
            // Android version
            AndroidVersion = android.os.Build.VERSION.RELEASE;

            Board = android.os.Build.BOARD;
            Brand = android.os.Build.BRAND;
            Device = android.os.Build.DEVICE;
            Display = android.os.Build.DISPLAY;
            FingerPrint = android.os.Build.FINGERPRINT;
            Host = android.os.Build.HOST;
            ID = android.os.Build.ID;
            Model = android.os.Build.MODEL;
            Product = android.os.Build.PRODUCT;
            Tags = android.os.Build.TAGS;
            Time = android.os.Build.TIME;
            Type = android.os.Build.TYPE;
            User = android.os.Build.USER;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when MainActivity has no context yet; callers append the result with +, which
     * then inserts the text "null" into the report.
     */
    public String CreateInformationString()
    {
    	Context context = MainActivity.mContext;
    	
    	if(context == null)
    		return null;
    	
        RecoltInformations(context);
        
        String ReturnVal = "";
        
        ReturnVal += "Version : " + VersionName;
        ReturnVal += "\n";
        ReturnVal += "Package : " + PackageName;
        ReturnVal += "\n";
        ReturnVal += "FilePath : " + FilePath;
        ReturnVal += "\n";
        ReturnVal += "Phone Model" + PhoneModel;
        ReturnVal += "\n";
        ReturnVal += "Android Version : " + AndroidVersion;
        ReturnVal += "\n";
        ReturnVal += "Board : " + Board;
        ReturnVal += "\n";
        ReturnVal += "Brand : " + Brand;
        ReturnVal += "\n";
        ReturnVal += "Device : " + Device;
        ReturnVal += "\n";
        ReturnVal += "Display : " + Display;
        ReturnVal += "\n";
        ReturnVal += "Finger Print : " + FingerPrint;
        ReturnVal += "\n";
        ReturnVal += "Host : " + Host;
        ReturnVal += "\n";
        ReturnVal += "ID : " + ID;
        ReturnVal += "\n";
        ReturnVal += "Model : " + Model;
        ReturnVal += "\n";
        ReturnVal += "Product : " + Product;
        ReturnVal += "\n";
        ReturnVal += "Tags : " + Tags;
        ReturnVal += "\n";
        ReturnVal += "Time : " + Time;
        ReturnVal += "\n";
        ReturnVal += "Type : " + Type;
        ReturnVal += "\n";
        ReturnVal += "User : " + User;
        ReturnVal += "\n";
        ReturnVal += "Total Internal memory : " + getTotalInternalMemorySize();
        ReturnVal += "\n";
        ReturnVal += "Available Internal memory : " + getAvailableInternalMemorySize();
        ReturnVal += "\n";

        return ReturnVal;
    }
    
    /**
     * Either argument may be null to disable that output.
     */
    public CustomExceptionHandler(String localPath, String url) {
        this.localPath = localPath;
        this.url = url;
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) 
    {
        // The stack trace is rendered into a string so it can be embedded in the report text.
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        String stacktrace = result.toString();
        printWriter.close();
        // Fixed name, so each crash replaces the previous report file.
        String filename = "StarStruckStacktrace.txt";

    	String ReturnVal = "";
    	
        ReturnVal += "Error Report collected on : " + new Date().toString();
    	ReturnVal += "\n";
    	ReturnVal += "\n";
    	ReturnVal += "Informations :";
    	ReturnVal += "\n";
    	ReturnVal += "==============";
    	ReturnVal += "\n";
    	ReturnVal += "\n";
    	    
    	//Append device information string
    	ReturnVal += CreateInformationString();
    	
    	ReturnVal += "\n";
    	ReturnVal += "\n";
    	ReturnVal += "Stack : \n";
    	ReturnVal += "======= \n";
    	ReturnVal += stacktrace;
    	
    	
        // File first, then upload; both happen before the default handler is called.
        if (localPath != null) 
        {
            writeToFile(ReturnVal, filename);
        }
         
        if (url != null) 
        {
            sendToServer(ReturnVal, filename);
        }
        
        // Delegation comes last so the report is written and uploaded before normal crash
        // handling runs.
        defaultUEH.uncaughtException(t, e);
    }

    /**
     * mkdir creates only the last directory level, so localPath's parent must already exist.
     * FileWriter opens without append, truncating an existing file. Any failure is printed and
     * swallowed so reporting never throws from the crash handler.
     */
    private void writeToFile(String currentStacktrace, String filename) {
        try {
            File dir = new File(localPath);
            if(!dir.exists()) {
                dir.mkdir();
            }
         
            BufferedWriter bos = new BufferedWriter(new FileWriter(localPath + "/" + filename));
            bos.write(currentStacktrace);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void sendToServer(String currentStacktrace, String filename) {
        // A new client per call is needed because the pool of this one is shut down below and
        // cannot take further requests.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Sent as form fields named filename and stacktrace, whether the content is a stack trace
        // or a log.
        params.put("filename", filename);
        params.put("stacktrace", currentStacktrace);
 
        // The upload outcome is ignored; every callback is empty. Callbacks run on the pool thread,
        // as the crashing thread may have no Looper.
        client.post(url, params, new AsyncHttpResponseHandler(true) {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
            }
 
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
        // Both callers end the process next (the default handler, System.exit in onDestroy), so
        // the upload is awaited here; it still runs on the client's pool thread.
        client.getThreadPool().shutdown();
        try {
            // Long.MAX_VALUE makes the wait effectively unbounded, so this call blocks until the
            // upload task finishes.
            client.getThreadPool().awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    
	/**
	 * This class reads the logcat output until the logcat process is destroyed.
	 */
	private class ReadLogThread extends Thread 
	{

		/**
		 * Written by run and read by stopLogging, both under lockObject.
		 */
		String results;
		Object lockObject = new Object();
		
		 /**
		  * The logcat process; destroying it closes its output so the read loop ends.
		  */
		 Process process;
		 
		 
		/**
		 * Set and cleared by the outer class, outside lockObject.
		 */
		boolean logStarted = false;
		
		/**
		 * The lockObject is held while the log is being read, so results
		 * can only be fetched once reading has finished.
		 */
		@Override
		public void run() 
		{
			// The lock is held for the whole run, which is what makes stopLogging wait for the
			// final text.
			synchronized (lockObject) 
			{
				try 
				{
					process = Runtime.getRuntime().exec("logcat -v time");
				} 
				catch (Exception e) 
				{
					Log.e(TAG, "ReadLogThread, Exception1: " + e.toString());

				}
				 BufferedReader reader = new BufferedReader(new InputStreamReader( process.getInputStream()));
				 StringBuilder log=new StringBuilder();
				 String line = "";
				 String newLine = System.getProperty("line.separator");

				 try 
				 {
					 // readLine returns null once the process output closes, which happens after
					 // stopLogging destroys it.
					 while ((line = reader.readLine()) != null) 
					 {
						 log.append(line);
						 log.append(newLine);
					 }
				 } 
				 catch (Exception e) 
				 {
					 Log.e(TAG, "ReadLogThread, Exception2: " + e.toString());

				 }
				 
				results = log.toString();	
			}
		}
		
		/**
		 * Destroying the process first ends the read loop; entering the synchronized block then
		 * waits until run has stored results and released the lock.
		 */
		public String stopLogging()
		{
			process.destroy();
			
			synchronized (lockObject) 
			{
				return results;
			}
		}
						
	}


    /**
     * Repeated calls while a reader is alive keep using it, so only one logcat process runs per
     * handler at a time.
     */
    public void startRecordingLogs()
    {
    	if(mReadLogThread == null || mReadLogThread.isAlive() == false)
    	{
	    	 //Start the log reading thread
	    	mReadLogThread = new ReadLogThread();
	    	mReadLogThread.start();
    	}
    	
    	mReadLogThread.logStarted = true;
    }
    
    public void stopRecordingLogs()
    {
    	// A second stop call, or one with no active recording, returns here without writing
    	// anything.
    	if(mReadLogThread.logStarted == false)
    		return;
    	
    	mReadLogThread.logStarted = false;
		
    	String logResults = mReadLogThread.stopLogging();
    	
    	// Fixed name, so each log report replaces the previous one.
    	String filename = "StarStruckLog.txt";
    	
     	String ReturnVal = "";
    	
        ReturnVal += "Error Report collected on : " + new Date().toString();
    	ReturnVal += "\n";
    	ReturnVal += "\n";
    	ReturnVal += "Informations :";
    	ReturnVal += "\n";
    	ReturnVal += "==============";
    	ReturnVal += "\n";
    	ReturnVal += "\n";
    	    
    	//Append device information string
    	ReturnVal += CreateInformationString();
    	
    	ReturnVal += "\n";
    	ReturnVal += "\n";
    	ReturnVal += "Log : \n";
    	ReturnVal += "======= \n";
    	ReturnVal += logResults;
    	
    	
        // Output follows the same localPath and url rules as crash reports.
        if (localPath != null) 
        {
            writeToFile(ReturnVal, filename);
        }
         
        if (url != null) 
        {
            sendToServer(ReturnVal, filename);
        }
    }


	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) 
	{
		
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) 
	{
		
	}

}
