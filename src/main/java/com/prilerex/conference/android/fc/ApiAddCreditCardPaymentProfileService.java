package com.prilerex.conference.android.fc;

import android.content.Context;

import com.aldanor.common.v10.util.DiagnosticsLog;

import java.util.Hashtable;

public class ApiAddCreditCardPaymentProfileService extends BaseNetworkService {
	
	private CCData m_data;
	
	//
	//	BaseNetworkService methods...
	//
    //	returns the REST string for the operation
    public String GetOperationName()
    {
    	return "AddCreditCardPaymentProfile";
    }
	
	//	returns the name of the expected response type
	protected String GetResponseTypeName()
	{
		return "AddCreditCardPaymentProfileResponse";
	}

	//	returns the REST string for the operation
	protected String GetMethodName()
	{
		return GetOperationName();
	}
	
	//  returns the standard opertion URL, but section is target's API version 
	//  IPs are not used, so the same URL is always returned.
	protected String GetOperationUrl(boolean useIP)
	{
		// Uses the secure long URL and ignores useIP, so both URLs passed to the base Invoke are
		// identical.
		return super.GetOperationUrl(UrlSecureLong) + "/" + GetMethodName();
	}
	
	//  returns the hastable of parameters to send
	protected Hashtable GetParameters()
	{
		Hashtable parametersToSend = new Hashtable();
		parametersToSend.put("SessionToken", sharedSettings.getLoginSession());
		parametersToSend.put("CardNumber", m_data.cardNo);
		parametersToSend.put("SecurityCode", m_data.securityCode);
		// ExpMonth and ExpYear are stored as boxed Integers, not strings.
		parametersToSend.put("ExpMonth", m_data.expMonth);
		parametersToSend.put("ExpYear", m_data.expYear);
		parametersToSend.put("Address1", m_data.adress1);
		parametersToSend.put("Address2", m_data.adress2);
		parametersToSend.put("City", m_data.city);
		parametersToSend.put("Country", m_data.country);
		parametersToSend.put("PostalCode", m_data.postal);
		parametersToSend.put("Phone", m_data.phone);
		parametersToSend.put("CardHolderName", m_data.name);
		parametersToSend.put("StateOrProvince", m_data.state);
		
		return parametersToSend;
	}
	
	//  return names of values in the response
	protected String[] GetResponseValues()
	{
		String[] values = new String[]
		{
			"PaymentProfileId",
			"Result",		
		};
		
		return values;
	}
	
	//  returns the name of the success key
	protected String GetSuccessKey()
	{
		return "Success";
	}
	
	//  returns the name of the message key
	protected String GetMessageKey()
	{
		return "Message";
	}
	
	//  returns the name of the result key
	protected String GetResultKey()
	{
		return "Result";
	}

	public ApiAddCreditCardPaymentProfileService(SettingsManager settings, Context myContext)
	{
		super(myContext, settings);
	}
	
	/**
	 * Parse the response data from the server.
	 * @return A boolean value indicating success or failure.
	 */
	private boolean ProcessResponse()
	{
		// This stays true unless reading a value throws. Only then does the method return false
		// and skip extending the session.
		Boolean Result = true;

		try
		{
			// If PaymentProfileId comes back null, intValue() throws and the call is reported as
			// failed.
			int paymentProfileId = getIntegerReturnDataItem("PaymentProfileId").intValue();
			Boolean success = (Boolean)getBooleanReturnDataItem("Success");
			String message = (String)getStringReturnDataItem("Message");
			if (Result)
				sharedSettings.extendSessionTimeout();
		} catch (Exception ex)
		{
			Result = false;
        	DiagnosticsLog.addMessage("Exception in network call", GetOperationName(), DiagnosticsLog.logLevelError);
        	DiagnosticsLog.addMessage("Message: " + ex.getMessage(), GetOperationName(), DiagnosticsLog.logLevelError);
		}
		
		return Result;
	}

	/**
	 * Execute the POST request to the server.
	 * @return A boolean value indicating success or failure.
	 */
    public boolean Invoke()
	{
    	boolean useTestData = false;
		
		//  now call the base handler
        boolean Result = super.Invoke(useTestData, GetOperationUrl(false), GetOperationUrl(true));
		
		//  verify success
		if (Result)
		{
			// The response is read only after the base call reports success.
			Result = ProcessResponse();
		}
		
		return Result;
	}
    
    public boolean Invoke(CCData data)
    {
        m_data = data;
        return Invoke();
    }

    public static class CCData{
        public String cardNo;
        public String securityCode;
        public int expMonth;
    	public int expYear;
    	public String adress1;
    	public String adress2;
    	public String city;
    	public String country;
    	public String postal;
    	public String phone;
    	public String name;
    	public String state;
    }

}
