package com.aldanor.common.v10.util;

import android.content.Context;

/** Base class that provides server method execution.  All server operations
 * should use this class or a derivation.
 *</syntax>
 *  BaseServerOperation operation = BaseServerOperation("POST" OR "GET", context);
 *  String responseData = null;
 *  if (operation.Invoke(urlString, ipUrlString) == true)
 *  {
 *      responseData = operation.GetResponseData();
 *  }
 *</syntax>
 *
 * @remarks   A derived class can override Invoke to construct the fully
 * attributed URL to send to the server and then pass it here via 
 * MakeRequest().
 *
*/
public abstract class BaseServerOperation
{
    /**
     * Falls back to "GET" when the constructor gets a null method. Invoke sends this value with
     * every request.
     */
    private String serverMethod;
    private byte[] requestData = null;
    /**
     * These are parallel arrays: the name at index i pairs with the value at index i. Both stay
     * null until SetRequestHeader accepts a pair.
     */
    private String[] requestHeaderName = null, requestHeaderValue = null;

    protected Context appContext;

    protected String responseData;

    /** Constructor */
    public BaseServerOperation(String method, Context myContext)
    {
        //  if null, then set to default
        if (method != null)
            serverMethod = method;
        else
            serverMethod = "GET";

        appContext = myContext;
        responseData = null;
    }

	/** Gets the response data from the invoked operation.
	 *</summary>
     *<returns>Converted response data as a string.</returns>
    */
    public String GetResponseData()
    {
        return responseData;
    }

    /** Sets the data to send, if it exists.
	 *</summary>
     *<param>data</param>The data to send.
    */
    public void SetRequestData(byte[] data)
    {
        requestData = data;
    }

    /** Sets the request headers to send.
     *</summary>
     *<param name="name">The names of the headers.</param>
     *<param name="value">The data in each header.</param>
     *<returns>True if operation successful, otherwise false.</returns>
     */
    public boolean SetRequestHeader(String[] name, String[] value)
    {
        boolean Result = false;
        // A length mismatch returns false and keeps any headers set earlier. A null array throws
        // NullPointerException.
        if (name.length == value.length)
        {
            requestHeaderName = name;
            requestHeaderValue = value;
            Result = true;
        }
        return Result;
    }

    /** Provides the core server method execution.
	 *<summary>
     *<param>url</param>
	 *<returns>String server response and return back to base class.</returns>
    */
    protected String MakeRequest(String urlAndParams, String ipUrlAndParams, String method)
    {
        //  start the thread up
        ServerThread ServerObject = new ServerThread(urlAndParams, ipUrlAndParams, method, requestData, requestHeaderName, requestHeaderValue, appContext);

    	DiagnosticsLog.addMessage("ServerThread created, starting...", "server", DiagnosticsLog.logLevelDebug);

        ServerObject.Start();

        //  check for success
        boolean Success = ServerObject.GetSuccess();

        //  grab the value
        String Result = ServerObject.GetValue();
        
        //  cleanup
        ServerObject.End();

        // A failed thread result becomes the empty string, which Invoke treats the same as a
        // response with no data.
        if (!Success)
            Result = "";

        //  return result to caller
        return Result;
    }

    /** Core method to call the derived class Invoke implementation.
	 * Gets the response data from the invoked operation.
	 *</summary>
     *<param>urlAndParams</param> The parameter data.
     *<returns>True if operation successful, otherwise false.</returns>
    */
    public boolean Invoke (String urlAndParams, String ipUrlAndParams)
    {
        // This counts attempts, not extra retries. With 1 the loop body runs once and the retry
        // message is never logged.
        int iRetryCount = 1;

        //  return value
        boolean bSuccess = false;

        //  loop until we succeed or we run out of retries
        while (iRetryCount > 0 && !bSuccess)
        {
            //  wrap the whole thing in a catch block
            try
            {
            	DiagnosticsLog.addMessage("Making server request to " + urlAndParams + " using " + serverMethod, "server", DiagnosticsLog.logLevelDebug);
                //  make the request
                String responseString = MakeRequest (urlAndParams, ipUrlAndParams, serverMethod);
                // A null response would throw here and be caught below as a failed attempt.
                int len = responseString.length();
                
            	DiagnosticsLog.addMessage("Got response string. Length: " + len, "server", DiagnosticsLog.logLevelDebug);

                //  if we recevied data, we succeeded (but still may have error
                //  post beyond that) -- some errors are as simple as entering
                //  incorrect username and password (which still results in a response)
                if (len > 0)
                {
                    // Any non-empty body counts as success, even one carrying a server-side
                    // error, so callers must inspect the data themselves.
                    bSuccess = true;
                    // This is only set on success. After a failed Invoke, GetResponseData still
                    // returns the previous value, or null if there was none.
                    responseData = responseString;
                    
                	DiagnosticsLog.addMessage("Response string: " + responseString, "server", DiagnosticsLog.logLevelDebug);
                }
            } catch (Exception ex)
            {
                //  log processing error
            	DiagnosticsLog.addMessage("Error in base server processing", "server", DiagnosticsLog.logLevelError);
            	DiagnosticsLog.addMessage(ex.toString(), "server", DiagnosticsLog.logLevelError);
                
                // Keeps the loop going, so the next attempt runs if any remain.
                bSuccess = false;
            }

            //  retry it one additional time if necessary
            iRetryCount -= 1;

            if (iRetryCount > 0 && !bSuccess)
            	DiagnosticsLog.addMessage("Retrying XML processing", "server", DiagnosticsLog.logLevelInfo);
        }

        //  return success or not
        return bSuccess;
    }

    /** Implements the network retrival work.
    * <summary>
    */
    protected static class ServerThread extends BaseDataSync
    {
        /**
         * These hold the same array references given to SetRequestData and SetRequestHeader, so
         * changing those arrays before Start changes what is sent.
         */
        private String serverUrl, serverMethod, serverIpUrl;
        private byte[] requestData;
        private String[] requestHeaderName, requestHeaderValue;

        /** Constructor to create the worker thread. */
        public ServerThread(String url, String ipUrl, String method, byte[] data, String[] headerName, String[] headerValue, Context myContext)
        {
        	super(myContext);
            serverUrl = url;
            serverIpUrl = ipUrl;
            serverMethod = method;
            requestData = data;
            requestHeaderName = headerName;
            requestHeaderValue = headerValue;
        }

        /** Starts the data sync. */
        public void Start()
        {
            super.Start(serverUrl, serverIpUrl, serverMethod, requestData, requestHeaderName, requestHeaderValue);
        }
    }
}
