package com.aldanor.common.v10.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/*
 * BaseDataSync is a base class for making synchronous requests to a host.  Conceivably it could handle asynchronous
 * requests (where only a status response came back), but currently that isn't the case.
 * 
 * Usage:
 * 
 * 1. Use Start(...) to start the connection process (it will try at most two times).  
 * 2. Call GetValue if you only want a value string
 * 3. Call GetSuccess() if you only want a success status
 * 4. Call End() to cleanly free up resources (never before calling one of the above) 
 */

public class BaseDataSync {

	/**
	 * Replaced on every Start. GetValue, GetSuccess and End always act on the most recent one.
	 */
	private SynchronizedData syncData;
	private Context appContext;
	
	BaseDataSync(Context myContext)
	{
		appContext = myContext;
	}
	
	/**
	 * Returns at once; the result arrives later through syncData.
	 */
	protected void Start(String serverUrl, String ipUrl, String httpMethod, byte[] body, String[] requestHeaderName, String[] requestHeaderValue)
	{
		// Start new thread to perform the connection
		syncData = new SynchronizedData();
		new NetworkThread(serverUrl, ipUrl, syncData, httpMethod, body, requestHeaderName, requestHeaderValue).start();
	}
	
	/**
	 * Blocks until the network thread posts its result. It can be combined with GetSuccess,
	 * because reading does not clear the result.
	 */
	public String GetValue()
	{
		return syncData.getSharedValue();
	}
	
	// Returns true if status is success, false if failure
	public boolean GetSuccess()
	{
		return syncData.getSharedStatus();
	}
	
	// Clean up; call after using GetSuccess or GetValue 
	public void End()
	{
		// Blocks until a result is posted, then empties the slot for the next Start.
		syncData.endSharedData();
	}
	
	/**
	 * A read error is passed on, so a cut-off body fails the attempt. The bytes are gathered in
	 * blocks of up to 1024 and decoded together with the platform default charset.
	 */
	private String readFromStream(InputStream stream) throws IOException
	{
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		
		while (true)
		{
			try
			{
				int bytesRead = stream.read(buffer);

				if (-1 == bytesRead)
					break;

				DiagnosticsLog.addMessage("Read block of data from network", "net", Log.DEBUG);
				message.write(buffer, 0, bytesRead);
			}

			catch (IOException e)
			{
				DiagnosticsLog.addMessage("Network IO error:","net",Log.ERROR);
				DiagnosticsLog.addMessage(e.toString(),"net",Log.ERROR);
				throw e;
			}
			catch (Exception ex)
			{
				DiagnosticsLog.addMessage("Network read error:","net",Log.ERROR);
				DiagnosticsLog.addMessage(ex.toString(),"net",Log.ERROR);
				break;
			}
		}
		
		return message.toString();
	}
	
    //
    // The SynchronizedData class handles synchronization between updates from the network thread and users of the data class.
	// To use a variable of type SynchronizedData, users should
	//
	// 1. Create an private SynchronizedData variable
	// 2. Initialize with new SynchronizedData() at the beginning of the code block where the operation starts
	// 3. Start the network thread and pass it the variable as a parameter 
	// 4. Call GetSharedValue or GetSharedStatus to get the desired result
	// 5. Always call endSharedData before leaving the original code and just after resetting the variable to null
	// 6. Always call endSharedData before starting any new operation that uses SynchronizedData variable
	//
    private static class SynchronizedData
    {
    	/**
    	 * One-result handoff in which writeable true means empty. setSharedData waits for empty,
    	 * then fills. The getters wait for filled and leave it filled. endSharedData waits for
    	 * filled, then empties.
    	 */
    	private String value = "";
    	private boolean status = false;
    	private boolean writeable = true;
    	
    	synchronized void setSharedData(String value, boolean status)
    	{
    		while (!writeable)
    		{
    			try                      
    			{
    				wait();                   
    			}
    			catch (InterruptedException e){}
    		}
    		
    		this.value = value;
    		this.status = status;
    		writeable = false;
    		notify();
    	}
    	
    	synchronized String getSharedValue()
    	{
    		while (writeable)
    		{
    			try                      
    			{
    				wait();                   
    			}
    			catch (InterruptedException e){}
    		}
    		
    		String temp = value;
    		notify();
    		return temp;
    	}
    	
    	synchronized boolean getSharedStatus()
    	{
    		while (writeable)
    		{
    			try                      
    			{
    				wait();                   
    			}
    			catch (InterruptedException e){}
    		}
    		
    		boolean temp = status;
    		notify();
    		return temp;
    	}
    	
    	synchronized void endSharedData()
    	{
    		while (writeable)
    		{
    			try                      
    			{
    				wait();                   
    			}
    			catch (InterruptedException e){}
    		}
    		
    		value = "";
    		status = false;
    		writeable = true;
    		notify();
    	}
    } 
    
    
    /**
     * Makes up to two attempts and always ends by posting exactly one result. Readers are
     * therefore released even when every attempt fails, receiving "" and false.
     */
    private class NetworkThread extends Thread
    {
		String serverUrl;
		SynchronizedData syncData;
		String httpMethod;
		byte[] requestData = null;
		String[] requestHeaderName = null;
		String[] requestHeaderValue = null;

    	NetworkThread(String url, String ipUrl, SynchronizedData sData, String method, byte[] data, String[] header, String[] headerValue)
    	{
    		serverUrl = url;
    		syncData = sData;
    		requestData = data;
    		requestHeaderName = header;
    		requestHeaderValue = headerValue;
    		
    		if (method != null)
    			httpMethod = method;
    		else
    			httpMethod = "GET";
    	}
    	
    	private void AddHeaders(String[] requestHeaderName, String[] requestHeaderValue, HttpURLConnection serverConnection) throws IOException
    	{
    		if (requestHeaderName != null && requestHeaderValue != null)
    		{
    			// Values are matched to names by index, and the count comes from
    			// requestHeaderName. A shorter value array throws, which fails that attempt.
    			for (int n = 0; n < requestHeaderName.length; n++)
    				serverConnection.setRequestProperty(requestHeaderName[n], requestHeaderValue[n]);
    		}
    	}
    	
    	private void WriteData(byte[] requestData, HttpURLConnection serverConnection) throws IOException
    	{
    		if (requestData != null)
    		{
    			// Runs only after connect(), because headers and method must be set before the
    			// connection is made.
    			OutputStream oStream = serverConnection.getOutputStream();
    			oStream.write(requestData);
    			oStream.flush();
    			oStream.close();
    		}
    	}
    	
        public void run()
    	{  	
            boolean opSuccess = false;
            String opValue = "";
            
    		HttpURLConnection serverConnection = null;
    		InputStream serverOutput = null;

			int attemptCount = 2;
			String connectionUrl = serverUrl;
			while (attemptCount > 0 && opSuccess == false)    // This loop iterates at most two times 
			{
				// Attempt 1: (3-2)*2000 = 2000 ms; attempt 2: (3-1)*2000 = 4000 ms. This delay is
				// slept before each try and also added to both timeouts.
				int extendedDelayFactor = (3 - attemptCount) * 2000;  // First attempt delays 2 sec, second 4 sec
				DiagnosticsLog.addMessage("In NetworkThread loop", "net", Log.DEBUG);

				boolean coverageCheckSuccess = false;
				try
				{
					// Check for network coverage
					if (BaseDataSync.isInCoverage(appContext) == false)
					{
						DiagnosticsLog.addMessage("BaseDataSync: no coverage, not attempting connection...", "net", Log.DEBUG);
						// No coverage still uses up an attempt. With no coverage at all, the
						// thread gives up after about 6 seconds of sleeping.
						Thread.sleep(extendedDelayFactor);
					}
					else
					{
						coverageCheckSuccess = true;
					}

					if (coverageCheckSuccess)
					{
						Thread.sleep(extendedDelayFactor);
						URL serverUrlObject = new URL(connectionUrl);
						if (serverUrlObject.getProtocol().toLowerCase().equals("https")) 
							serverConnection = (HttpsURLConnection) serverUrlObject.openConnection();
						else 
							serverConnection = (HttpURLConnection) serverUrlObject.openConnection();                
						serverConnection.setDoInput(true);
						// Connect timeout is 17000 ms on the first attempt and 19000 ms on the
						// second. Read timeout is 14000 ms and 16000 ms.
						serverConnection.setConnectTimeout(15000+extendedDelayFactor);
						serverConnection.setReadTimeout(12000+extendedDelayFactor);
						
						// POST and PUT send requestData as the body when it is not null; any other
						// method sends headers only.
						if (httpMethod.compareTo("POST") == 0)
						{
							serverConnection.setRequestMethod(httpMethod);
							serverConnection.setDoOutput(true);
							AddHeaders(requestHeaderName, requestHeaderValue, serverConnection);
							serverConnection.connect();
							WriteData(requestData, serverConnection);
						}
						else if (httpMethod.compareTo("PUT") == 0)
						{
							serverConnection.setRequestMethod(httpMethod);
							serverConnection.setDoOutput(true);
							AddHeaders(requestHeaderName, requestHeaderValue, serverConnection);
							serverConnection.connect();
							WriteData(requestData, serverConnection);
						}
						else  // Above we've covered the most common methods, this line should cover all other method types
						{
							serverConnection.setRequestMethod(httpMethod);
							AddHeaders(requestHeaderName, requestHeaderValue, serverConnection);
							serverConnection.connect();
						}
						
						final int responseStatus = serverConnection.getResponseCode();
						// Only 200 counts as success. Any other status, including other 2xx codes,
						// uses up the attempt.
						if (responseStatus == HttpURLConnection.HTTP_OK)
						{
							serverOutput = serverConnection.getInputStream();
							opValue = readFromStream(serverOutput);
							// Reached only when the whole body was read; a read error fails the attempt.
							opSuccess = true;
						}
						else
						{
							DiagnosticsLog.addMessage("HTTP connection got non-200 response code: " + responseStatus, "net", Log.ERROR);
							DiagnosticsLog.addMessage("Error: " + serverConnection.getResponseMessage(), "net", Log.ERROR);
						}
					}
				}

				catch (Exception e)
				{
					DiagnosticsLog.addMessage("HTTP connection error:","net",Log.ERROR);
					DiagnosticsLog.addMessage(e.toString(),"net",Log.ERROR);
				}
				finally 
				{
					// Both are closed and cleared after every attempt, so a retry opens a fresh
					// connection.
					if (serverOutput != null)
					{
						try {serverOutput.close();} catch (Exception ex) {} 
						serverOutput = null;
					}

					if (serverConnection != null)
					{
						try {serverConnection.disconnect();} catch (Exception ex) {} 
						serverConnection = null;
					}
				}
				
				attemptCount--;
			} 
			
			syncData.setSharedData(opValue, opSuccess);
    	}
    }
    
    //
    // Static support methods
    //
    
	public static boolean isInCoverage(Context context){
		// On simulator (no usable android id), return true
		
		boolean androidNetworkIsInCoverage = false; 
		String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
		
		// A null ANDROID_ID is reported as in coverage without checking any network.
		if (android_id == null || android_id == "XXX 2.2 has a speical id")
		{
			DiagnosticsLog.addMessage("Simulator, returning true", "BDS.isInCoverage", Log.DEBUG);
			androidNetworkIsInCoverage = true;
		}
		else {
		    try {
				ConnectivityManager  cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);       
				if(cm == null){
					DiagnosticsLog.addMessage("NULL connectivity manager, can't check data coverage", "BDS.isInCoverage", Log.ERROR);
					
				}else
				{
					NetworkInfo info = cm.getActiveNetworkInfo();
		            
					if(info != null){
			
						// A network that is still connecting counts as coverage, as does one that
						// is connected.
						androidNetworkIsInCoverage = info.isConnectedOrConnecting();  
						DiagnosticsLog.addMessage("Network connectivty check: " + androidNetworkIsInCoverage, "BDS.isInCoverage", Log.DEBUG);
						if (androidNetworkIsInCoverage) 
							return true; 

					}else{
						DiagnosticsLog.addMessage("NULL network info module, can't check data coverage", "BDS.isInCoverage", Log.ERROR);
					}
		   		}
		    
				WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				if(wm == null){
					DiagnosticsLog.addMessage("NULL wifi manager, can't check data coverage", "BDS.isInCoverage", Log.ERROR);
				}
				else
				{
					// Wi-Fi being switched on counts as coverage, even with no connection.
					androidNetworkIsInCoverage = wm.isWifiEnabled();
					DiagnosticsLog.addMessage("Wifi connectivty check: " + androidNetworkIsInCoverage, "BDS.isInCoverage", Log.DEBUG);
					if (androidNetworkIsInCoverage) 
						return true;
				}
				
				DiagnosticsLog.addMessage("Connectivty check: none found.", "BDS.isInCoverage", Log.DEBUG);
		    }
		    catch (Exception ex){
		    	DiagnosticsLog.addMessage("Exception checking data coverage", "BDS.isInCoverage", Log.ERROR);
		    	DiagnosticsLog.addMessage(ex.getMessage(), "BDS.isInCoverage", Log.ERROR);			    	  
		    }
		    
		    return false;
		}
	  
	    return androidNetworkIsInCoverage;
	}

}
