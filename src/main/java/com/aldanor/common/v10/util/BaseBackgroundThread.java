package com.aldanor.common.v10.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs one long-lived dispatcher thread. It takes requests from a single pending slot, or takes a
 * scheduled item when none is posted, and starts a new thread for each operation. Subclasses
 * supply the scheduling and the work.
 */
public class BaseBackgroundThread 
{
	protected static String TAG = "BaseBackgroundThread"; 
	
	// ===============================================================================
    //   Constants
    // ===============================================================================

	public static int BackgroundOperationRequestNone = 0;
	
	// ===============================================================================
    //   Internal data
	// ===============================================================================
	
	private long pollInterval;
	private long nextScheduledWakeup;
	
	/**
	 * Single pending-request slot, where BackgroundOperationRequestNone means empty. All slot
	 * fields are read and written under this object's monitor.
	 */
	protected int BackgroundOperationRequest = 0;
	protected Runnable OperationSuccessCallback = null; 
	protected Runnable OperationFailureCallback = null; 
	protected Hashtable OperationArgument = null;
	protected Context applicationContext = null;
	private Handler uiHandler;
	
	// A single instance of this class runs in the background thread
	private BackgroundOperationRunner backgroundOperationRunner = null;
	 
	// ===============================================================================
    //   Background thread setup
    // ===============================================================================
	
	protected BaseBackgroundThread(long pollInterval) 
	{
	    // Also the timeout for each wait on the monitor; a value of 0 makes each wait last until a
	    // notify.
	    this.pollInterval = pollInterval;
	    // Runs before any subclass constructor body, so an override must not depend on subclass
	    // fields.
	    this.nextScheduledWakeup = System.currentTimeMillis() + TimeToFirstRun();
	    this.uiHandler = null;
	    
	    // Start the background thread
	    Thread backgroundThread = new Thread() 
	    {
	    	public void run() 
	    	{
	    		BackgroundOperationDriver();
	    	}
	    };
	    
	    // The thread starts before the subclass constructor finishes. With the default first-run
	    // delay of 0 it may call ScheduledRequestItem at once.
	    backgroundThread.start();
	}
	
	public void setUiHandler(Handler ui)
	{
		this.uiHandler = ui;
	}
	
	// ===============================================================================
    //   Make requests to the background thread
    // ===============================================================================
	
	/*
	 * A valid requestedOperation is a value other than BackgroundOperationRequestNone.
	 * This routine can be called by an application to request a background operation.
	 */
	public synchronized boolean RequestBackgroundOperation(boolean waitIfNeeded, int requestedOperation, Hashtable operationArgument, Runnable successCallback, Runnable failureCallback, Context appContext)
	{
		if (waitIfNeeded)
		{
			// The background thread notifies when it empties the slot.
			while (BackgroundOperationRequest != BackgroundOperationRequestNone)
			{
				try {wait(30000);} catch (Exception e){}
			}
		}
		else
		{
			// The base OperationInProgress always returns false, so a request not yet taken by the
			// background thread is overwritten here.
			if (OperationInProgress())
				return false;
		}
		
		BackgroundOperationRequest = requestedOperation;
		OperationSuccessCallback = successCallback; 
		OperationFailureCallback = failureCallback;
		OperationArgument = operationArgument;
		applicationContext = appContext;
	    
		// Wakes the background thread out of its wait.
		notifyAll();
		
		return true;
	}
	
	/* 
	 * Returns a vector with a request operation, arguments and callbacks.  The request code is returned in the first position of
	 * the vector.  If no request was posted, the scheduled request item is returned in its place.  
	 */
	private synchronized Vector WaitForBackgrounRequest() 
	{
		Vector requestData = new Vector(5);
		
		// Returns once a request is posted or the scheduled time has passed. wait releases the
		// monitor, so callers can post meanwhile.
		while (BackgroundOperationRequest == BackgroundOperationRequestNone && System.currentTimeMillis() < nextScheduledWakeup) 
		{
			try {wait(pollInterval); }
            catch (java.lang.InterruptedException e) {}
		}
		
		if (BackgroundOperationRequest != BackgroundOperationRequestNone)
		{
			// Copy the slot out and clear it under the lock, so a new request can be posted while
			// this one runs. Layout: operation as Integer, argument, success callback, failure
			// callback, context.
			requestData.removeAllElements();
			requestData.addElement(new Integer(BackgroundOperationRequest));
		    requestData.addElement(OperationArgument);
		    requestData.addElement(OperationSuccessCallback);
		    requestData.addElement(OperationFailureCallback);
		    requestData.addElement(applicationContext);  
			
			BackgroundOperationRequest = BackgroundOperationRequestNone;
			OperationArgument = null;
			OperationSuccessCallback = null;
			OperationFailureCallback = null;
			applicationContext = null;
			notifyAll();
		}
		else 
		{
			// With the base TimeToNextRun of 0, the next call finds the scheduled time already
			// passed and returns without waiting.
			nextScheduledWakeup = System.currentTimeMillis() + TimeToNextRun();
			requestData.removeAllElements();
			requestData.addElement(new Integer(ScheduledRequestItem()));
			
			requestData.addElement(null);  // No arguments
		    requestData.addElement(null);  // No callbacks 
		    requestData.addElement(null);
		    requestData.addElement(null);
		}
		    
		return requestData;
	}	
	
	private void BackgroundOperationDriver()
	{
		if (backgroundOperationRunner == null)
			backgroundOperationRunner = new BackgroundOperationRunner();
		
		// Loop forever; exceptions are logged and the loop continues
		while (true)
		{
			try 
			{
				// Wait for a background request to appear
				Vector requestData = WaitForBackgrounRequest();
				
				int requestedOperation = (Integer) requestData.elementAt(0);
				// The base ScheduledRequestItem returns None, so scheduled passes do nothing
				// unless a subclass overrides it.
				if (requestedOperation != BackgroundOperationRequestNone)
				{
					Hashtable operationArgument = (Hashtable) requestData.elementAt(1);
					Runnable successCallback = (Runnable) requestData.elementAt(2);
					Runnable failureCallback = (Runnable) requestData.elementAt(3);
					Context appContext = (Context) requestData.elementAt(4);
					
					// Returns as soon as the runner thread starts, so operations may overlap.
					// OperationInProgress is the hook for refusing new requests.
					backgroundOperationRunner.run(requestedOperation, operationArgument, successCallback, failureCallback, appContext);
				}
			}
			
			catch (Exception ex)
			{
				// The exception is logged and the loop goes on to the next request.
				DiagMessage("BackgroundThread: exception processing job in background thread:");
				DiagMessage("details: " + ex.toString());
			}
		}
	}
	
	private class BackgroundOperationRunner
	{
		public BackgroundOperationRunner()
		{
		} 

		public void run(final int requestedOperation, final Hashtable operationArgument, final Runnable successCallback, final Runnable failureCallback, final Context appContext)
		{
			DiagMessage("BaseBackgroundThread: running requested operation type: " + requestedOperation);
			
			// This starts a new thread to run the operation
			Thread runnerThread = new Thread()
			{
				public void run()
				{
					HandleBackgroundRequest(requestedOperation, operationArgument, successCallback, failureCallback, appContext);
				}

			};


			runnerThread.start();
		} 
	}

	/**
	 * Posts the matching callback to the UI handler. Nothing runs if setUiHandler was never called
	 * or the callback is null.
	 */
	protected void RunCallback(boolean success, Runnable successCallback, Runnable failureCallback)
	{
		if (success)
		{
			if (uiHandler != null && successCallback != null)
				uiHandler.post(successCallback);
		}
		else
		{
			if (uiHandler != null && failureCallback != null)
				uiHandler.post(failureCallback);
		}
	}
	
	// ===============================================================================
    //   Scheduling related functions
    // ===============================================================================
	
	/*
	 * This is the amount of time to wait for the first run
	 * The base class returns 0 which means start right away, an extending class can override this behavior
	 */
	protected long TimeToFirstRun()
	{
		return 0;
	}
	
	/*
	 * This is the amount of time to wait in between background operation requests.  The base class
	 * returns a value of zero, which causes the background operation routine to be executed in a loop.
	 * An extending class can override this behavior.
	 */
	protected long TimeToNextRun()
	{
		return 0;
	}
	
	/*
	 * This is called if a request isn't posted.  The base class always return "no request", but an extending class
	 * can override this behavior.
	 */
	protected int ScheduledRequestItem()
	{
		return BackgroundOperationRequestNone;
	}

	// ===============================================================================
    //   Functions that extending class are expected to override
    // ===============================================================================
	
	protected boolean OperationInProgress()
	{
		return false;
	}
	
	/*
	 * HandleBackgroundRequest is called on a new thread by the BackgroundOperationRunner when the requestedOperation
	 * is anything other than BackgroundOperationRequestNone 
	 */
	protected void HandleBackgroundRequest(int requestedOperation, Hashtable operationArgument, Runnable successCallback, Runnable failureCallback, Context appContext)
	{}
	
	// ===============================================================================
    //   Diagnostic functions...
    // ===============================================================================
	
	protected void DiagMessage(String message)
    {
		DiagnosticsLog.addMessage(message, TAG, Log.INFO);
    }
	
}
