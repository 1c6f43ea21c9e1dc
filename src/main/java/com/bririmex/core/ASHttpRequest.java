/*
 * Sends a form-encoded POST built from name/value pairs and hands the response text to an optional
 * callback or to ASCore. Callers add values, may turn on result logging, then call send. send
 * starts the inner AsyncTask on the main thread; the network work runs in doInBackground and the
 * completion runnable in onPostExecute. An AsyncTask executes at most once, so each ASHttpRequest
 * can be sent once.
 */
package com.bririmex.core;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ASHttpRequest 
{
	public static final String TAG = "ASHttpRequest";  //$NON-NLS-1$
	
	public class ASHttpRequestInt extends AsyncTask<String, Void, String> 
	{
	   /**
	    * A HashMap, so a repeated name keeps only its last value and the order of fields in the
	    * body is unspecified.
	    */
	   public final HashMap<String, String> m_nameValuePairs ;
	   public int m_index = -1;
	   public boolean m_logResult = false;
	   /**
	    * volatile because send's wait loop reads it on a different thread from doInBackground,
	    * which sets it.
	    */
	   public volatile boolean isFinish;
	   
	   public ASHttpRequestInt()
	   {
		   m_nameValuePairs = new HashMap<>();
		   m_index = -1;
		   m_logResult = false;
		   isFinish = false;
	   }
	   
	   public void addValue(String variable,String value)
	   {
		   try
		   {
		       m_nameValuePairs.put(variable, value);
		   }
		   catch(Exception err)
		   {
			   
		   }
	   }
	   
	    @Override
	    public String doInBackground(String... urls) 
	    {
	    	// Returned unchanged on any exception and on any status other than 200, so callers get
	    	// this text rather than a failure signal.
	    	String result = "An error was encountered. Please check your internet connection or try again later.";
	    	HttpURLConnection urlConnection = null;
	    	
	        try 
	        {
	        		URL url = new URL(urls[0]);
	        		urlConnection = (HttpURLConnection) url.openConnection();
	        		
	        		urlConnection.setRequestMethod("POST");
	        		urlConnection.setDoInput(true);
	        		urlConnection.setDoOutput(true);

	        		OutputStream os = urlConnection.getOutputStream();
	        		BufferedWriter writer = new BufferedWriter(
	        		        new OutputStreamWriter(os, StandardCharsets.UTF_8));
	        		writer.write(getQuery(m_nameValuePairs));
	        		writer.flush();
	        		writer.close();
	        		os.close();
	        		
	        		if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
	        		{		
	        			BufferedReader streamReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8), 8);
	        			
	        			
	        			String inputStr;
	        			StringBuilder responseStrBuilder = new StringBuilder();
	        			// Lines are joined with "\n" and no trailing newline, since readLine
	        			// strips line endings.
	        			while ((inputStr = streamReader.readLine()) != null)
	        			{
	        				if (responseStrBuilder.length() > 0)
	        					responseStrBuilder.append("\n");
	        				
	        			    responseStrBuilder.append(inputStr);
	        			}
	        			urlConnection.getInputStream().close();
	        			
	        			result = responseStrBuilder.toString();
	        		}
	        } 
	        catch (Exception exc)
	        {
	            ASCore.logE(ASHttpRequest.TAG, "Something went wrong while retrieving data from " + urls[0] + "  " + exc.toString());
	        } 
	        finally
	        {
	        	if (urlConnection != null)
	        		urlConnection.disconnect();
	        }
	     
	        if (m_logResult)
	        	ASCore.logE(ASHttpRequest.TAG, "result for '" + urls[0] + "' : " +result);
	        	
	        // A negative index, as left by the constructors that take none, means the result is
	        // not forwarded.
	        if (m_index >= 0)
	        {
	        	ASCore.forwardHTTPRequestResult(m_index, result);
	        }
	        
	        isFinish = true;
	        
	        return result;
	    }
	 
	    @Override
	    public void onPostExecute(String result) 
	    {
	    	// ASHttpRequestInt is a non-static inner class, so this reads the enclosing request's
	    	// runnable; it runs on the main thread after doInBackground returns.
	    	if (m_postRunnable != null)
		   	    m_postRunnable.run();
	    }
	     
		@Override
		public void onProgressUpdate(Void... values)
		{
			
		}	    
	}
	
	public final ASHttpRequestInt m_req;
	public Runnable m_postRunnable;
			
	public ASHttpRequest()
	{
		m_postRunnable = null; 
		m_req = new ASHttpRequestInt(); 
	}
	public ASHttpRequest(Runnable postRunnable)
	{
		m_postRunnable = postRunnable; 
		m_req = new ASHttpRequestInt(); 
	}
	public ASHttpRequest(int index)
	{
		m_req = new ASHttpRequestInt(); 
		m_req.m_index = index;
		m_postRunnable = null; 
	}
	
	public void addValue(String variable,String value)
	{
		m_req.addValue(variable, value);
	}
	public void logResult()
	{
		m_req.m_logResult = true;		
	}
	
	public void send(String url)
	{
		send(url,false);
	}
	public void send(String url,boolean wait)
	{
		try
		{			
			final String urlCopy = new String(url);
			// execute is dispatched to the UI thread, as AsyncTask requires; without wait, send
			// returns at once.
			ASCore.core.context().runOnUiThread(()->{m_req.execute(urlCopy);});			
			
			if (wait)
			{
				// isFinish is checked before each 1-second sleep, and the loop ends once tries
				// drops below zero, so a request that never finishes blocks for about 31 seconds.
				int tries = 30;
				while(true)
				{
					if (m_req.isFinish == true)
						break;
					
					tries --;
					Thread.sleep(1000);
					if (tries < 0)
						break;
				}
			}
		}
		catch(Exception err)
		{
			ASCore.logE(TAG, err.getMessage());
		}
	}
	
	public static String getQuery(HashMap<String, String> params) throws UnsupportedEncodingException 
	{
	    StringBuilder result = new StringBuilder();
	    boolean first = true;

	    for (Map.Entry<String, String> entry : params.entrySet()) 
	    {
	        if (first)
	            first = false;
	        else
	            result.append("&");

	        result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
	        result.append("=");
	        // Keys and values are URL-encoded as UTF-8, so {"APP":"a b&c"} becomes "APP=a+b%26c".
	        result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
	    }

	    return result.toString();
	}
}
