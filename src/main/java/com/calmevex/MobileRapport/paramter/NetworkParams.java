/*
 * Queries and inserts activation and authentication records through one AvantimClient that all the
 * static methods share. Each public method builds a Dataset keyed by the client name and a type
 * string, then sends it with select or insert. It turns the reply into a boolean: a non-empty
 * select result or a nonzero insert count means success. Reading the device UUID from
 * MobileRapportPreferences also creates and stores that UUID on first use.
 */
package com.calmevex.MobileRapport.paramter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.calmevex.MobileRapport.preferences.MobileRapportPreferences;

import java.io.IOException;
import java.text.ParseException;

import org.xmlpull.v1.XmlPullParserException;

import sd.avantimclient.AvantimClient;
import sd.avantimclient.Dataset;
import sd.avantimclient.Response;

public class NetworkParams {   

	/**
	 * Created on the first getService call and reused by every later request.
	 */
	private static AvantimClient mAvantimClient = null; 

	public static boolean checkActivation(final String theClientName, final Context theContext) throws XmlPullParserException, IOException
	{        	

		boolean result = false;
		
		try
		{
			SharedPreferences lPref = theContext.getSharedPreferences(MobileRapportPreferences.PREFERENCE_NAME, Context.MODE_PRIVATE); 

			Dataset dataset = new Dataset();
			dataset.setClient(theClientName);

			dataset.setType("Activation"); 
			dataset.setElement("Avantim"); 
			// getDeviceUUID generates and stores a UUID when none exists yet, so even the first
			// check queries with an id that later calls will repeat.
			dataset.setSubelement(MobileRapportPreferences.getDeviceUUID(lPref)); 

			Response data = getService().select(dataset);

			// Success only needs at least one matching record; the record contents are not read.
			if(data.isEmpty() == false)
			{
				result = true;
			}
		}
		catch (XmlPullParserException ex)
		{
			throw ex;
		}
		catch (IOException iox)
		{
			throw iox;
		} 

		return result;		
	}	
	
	public static boolean checkAuthentification(final String theClientName) throws XmlPullParserException, IOException
	{        	

		boolean result = false;
		
		try
		{			
			Dataset dataset = new Dataset();
			dataset.setClient(theClientName);
			
			dataset.setType("Authentification"); 
			// No element is set and the device id is not part of this query, so the result depends
			// on the client name alone.
			dataset.setSubelement("UploadDate"); 

			Response data = getService().select(dataset);

			if(data.isEmpty() == false)
			{
				result = true;
			}
		}
		catch (XmlPullParserException ex)
		{
			throw ex;
		}
		catch (IOException iox)
		{
			throw iox;
		} 

		return result;		
	}	
	
	public static boolean sendAuthentificationRequest(final String theClientName, final Context theContext) throws XmlPullParserException, IOException, ParseException
	{        	

		boolean result = false;
		
		try
		{			
			Dataset dataset = new Dataset();
			dataset.setClient(theClientName);

			dataset.setType("Authentification"); 
			dataset.setElement("Avantim"); 
			dataset.setSubelement("Request");  
			String test = getPhoneNumber(theContext);
			String test1 = Build.MODEL; 
			String test2 = Build.MANUFACTURER; 
			String test3 = Build.DEVICE; 
			SharedPreferences lSharedPreferences = theContext.getSharedPreferences(MobileRapportPreferences.PREFERENCE_NAME, Context.MODE_PRIVATE);
			// One activation element carries the phone line, the build info and the device UUID as
			// attributes. The first four values go through escapeXml, so quotes or ampersands in
			// them cannot break the attribute syntax.
			final String xmlDataString =
					"<?xml version=\"1.0\" encoding=\"utf-8\"?><activation "
							+"phone=\"" 			+ escapeXml(test) + "\" "
							+ "manufacturer=\"" 	+ escapeXml(test2) + "\" "
							+ "model=\"" 			+ escapeXml(test1) + "\" "
							+ "device=\"" 			+ escapeXml(test3) + "\" "
							+ "guid=\"" + MobileRapportPreferences.getDeviceUUID(lSharedPreferences) +"\" />";
			// Base64.DEFAULT inserts a line break every 76 output characters and ends with one.
			dataset.setData(encodeData(xmlDataString));

			Integer result_nbrinserted = getService().insert(dataset);

			// Any nonzero number of inserted rows counts as success.
			if(result_nbrinserted !=  0)
			{
				result = true;
			}
		}
		catch (XmlPullParserException ex)
		{
			throw ex;
		}
		catch (IOException iox)
		{
			throw iox;
		} 
		catch (ParseException e) {
			throw e;
		}

		return result;		
	}
	
	// escapes a value for use inside an XML attribute, null stays null
	private static String escapeXml(final String theValue)
	{
		// htmlEncode replaces characters such as <, >, & and quotes with entity references.
		return (theValue == null) ? null : TextUtils.htmlEncode(theValue);
	}
	
	private static String encodeData(String theData)
    {
        // Turning the bytes back into a String loses nothing, because Base64 output is plain
        // ASCII.
        return new String(Base64.encode(theData.getBytes(), Base64.DEFAULT));
        
    }

	private static String decodeData(final Dataset theSet)
    {
        return new String(Base64.decode(theSet.getData().getBytes(), Base64.DEFAULT));
    }
    
	private static String getPhoneNumber(final Context theContext)
	{

		TelephonyManager tMgr =(TelephonyManager)theContext.getSystemService(Context.TELEPHONY_SERVICE);
		return tMgr.getLine1Number();		

	}
	private static AvantimClient getService()
	{
		if (mAvantimClient == null) { mAvantimClient = new AvantimClient(); }

		return mAvantimClient;
	}

}
