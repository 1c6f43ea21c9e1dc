/*
 * Reports crashes and errors to a web endpoint as a POST form with SYSTEM, STACK, VERSION, APP and
 * THREAD fields, sent through ASHttpRequest. Constructing an instance makes it the process-wide
 * default uncaught exception handler and keeps the handler it replaced, which then receives each
 * crash in turn. The static description fields start as "NA" until setAppData and setCoreData fill
 * them, so earlier reports carry those placeholders. Native crashes come in through the static
 * uncaughtExceptionInternal, which blocks for a short time until the request completes.
 */
package com.bririmex.core;

import android.app.Activity;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class ASBug implements java.lang.Thread.UncaughtExceptionHandler 
{
	/**
	 * Static, so setEnabled affects every instance; when false, uncaughtException sends nothing
	 * and only forwards to the previous handler.
	 */
	private static boolean ENABLED = true;
	
	private Thread.UncaughtExceptionHandler defaultUEH = null;
	
    public static String m_system = "NA";
    public static String m_version = "NA";
    public static String m_appName = "NA";

    /**
     * Where reports go; a run points it elsewhere with -Das.crashReportUrl=...
     */
    public static String m_reportUrl = System.getProperty("as.crashReportUrl", "https://crash-reports.example/CrashReportEx.php");
    
	public ASBug() 
	{
	    // The previous default must be read before the next line replaces it, or this handler
	    // would chain to itself.
	    defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
	    Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	public static void setEnabled(boolean enabled)
	{
		ENABLED = enabled;
	}
	public static void uncaughtExceptionInternal(String nativeStackTrace, String javaStackTrace, boolean hasLog)
	{   
		javaStackTrace = "Info:"+nativeStackTrace+"\n-----\n"+javaStackTrace;

		String threadName = "Native";
		
		try
		{
            threadName = Thread.currentThread().getName();
		}
		catch(Exception err)
		{
			
		}
	   
		try
		{	
			// A one-element array lets the lambda clear the flag, since lambdas can only capture
			// effectively final locals; the runnable is run from onPostExecute on the main thread.
			final boolean[] wait = {true};
			
		    ASHttpRequest request = new ASHttpRequest(( )->{
		    	wait[0] = false;
		    });

		    
		    request.logResult();

		    request.addValue("SYSTEM",m_system );
		    request.addValue("STACK", javaStackTrace);
		    request.addValue("VERSION", m_version);
		    request.addValue("APP", m_appName);
		    request.addValue("THREAD", threadName);

		    
			request.send(m_reportUrl);	
			
			long time = System.currentTimeMillis();
			
			// wait up to about 3 seconds for the report to be sent
	    	while(wait[0])
			{
				Thread.sleep(100);
				
				if (System.currentTimeMillis() - time > 3000)
					break;
			}
		}
		catch (Exception error)
        {  
			ASCore.logE("AS Bug", "error while sending native report ");
        }
	}
	
    public void addHandlerToThread(Thread thread)
    {
    	thread.setUncaughtExceptionHandler(this);
    }
	
    public void sendError(String errorStackTrace)
    {
		String threadName = "ERR";

		try
		{
			threadName = Thread.currentThread().getName();
		}
		catch(Exception err)
		{
			 
		}
		
		try
		{	
			ASCore.logE("AS Error", errorStackTrace);
		    ASHttpRequest request = new ASHttpRequest();
		    request.logResult();

		    request.addValue("SYSTEM",m_system );
		    request.addValue("STACK", errorStackTrace);
		    request.addValue("VERSION", m_version);
		    request.addValue("APP", m_appName);
		    request.addValue("THREAD", threadName);
		   
		    request.send(m_reportUrl);		    
		}
		catch (Exception error1)
	    {  
			ASCore.logE("AS Error", "error while sending report ");
	    }	
    }
    
    public void setAppData(Activity activity)
    {
        try 
        {
        	// Each lookup has its own try, so a failure sets only its own field to "ERR".
        	int version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode; 
        	m_version = String.valueOf(version);
    	} 
        catch (Exception e) 
        {
        	m_version = "ERR";
    	}
        
        try 
        {
        	m_appName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).packageName; 
    	} 
        catch (Exception e) 
        {
        	m_appName = "ERR";
    	}
     
    }
    
    /**
     * Builds m_system as platform code, SDK level and primary ABI joined by dashes; e.g. system()
     * returning 1 on SDK 30 with ABI "arm64-v8a" gives "AMZ-30-arm64-v8a". Values other than 0, 1,
     * 4 and 5 keep the existing text as the prefix, and a throwing system() gives "ERR", still
     * followed by both suffixes.
     */
    public void setCoreData(ASCore core)
    {
        try
        { 
        	int system = core.system();
        	
        	switch (system) 
        	{
			case 0:
				m_system = "A";
				break;
			case 1:
				m_system = "AMZ";
				break;
			case 4:
				m_system = "HU";
				break;
			case 5:
				m_system = "SA";
				break;
			default:
				break;
			}
		} 
        catch (Exception e) 
        {
			m_system = "ERR";
		}
        
        try
        {
        	m_system += "-"+Build.VERSION.SDK_INT;
        }
        catch (Exception e) 
        {
        	m_system += "-0";
        }
        
        try
        {
        	String toAdd = "";
			// SUPPORTED_ABIS exists from API 21 and lists the preferred ABI first; older releases
			// only offer CPU_ABI.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) 
			{
				toAdd = Build.SUPPORTED_ABIS[0];
			} 
			else 
			{
				toAdd = Build.CPU_ABI;
			}
			
        	m_system += "-" + toAdd;
        	
        }
        catch (Exception e) 
        {
        	m_system += "-x";
        }
 
    }
	
	 @Override
	 public void uncaughtException(final Thread thread, final Throwable e) 
	 {
		 if (ENABLED == false)
		 {
			 if (defaultUEH != null)
	        	defaultUEH.uncaughtException(thread, e);
			 
			 return;
		 }
		 
       String threadName = "ERR";
       
       try
       {
           threadName = thread.getName();
       }
       catch(Exception err)
       {
    	   
       }
       
       String javaStackTrace;
       
       try
       {
	       final Writer result = new StringWriter();
	       final PrintWriter printWriter = new PrintWriter(result);
	       // Renders the full trace, including causes, into the StringWriter.
	       e.printStackTrace(printWriter);
	       javaStackTrace = result.toString();
	       printWriter.close();
       }
       catch(Exception err1)
       {
    	   javaStackTrace = "error while getting stacktrace";
       }

       
       try
       {		   
    	   ASCore.logE("AS Bug", javaStackTrace);

    	   ASHttpRequest request = new ASHttpRequest();
    	   
	        request.logResult();

	        request.addValue("SYSTEM",m_system );
	        request.addValue("STACK", javaStackTrace);
	        request.addValue("VERSION", m_version);
	        request.addValue("APP", m_appName);
	        request.addValue("THREAD", threadName);

		    // Passing true blocks this crashing thread, polling once a second for up to about 31
		    // seconds, so the report can complete before the previous handler runs, which may end
		    // the process.
		    request.send(m_reportUrl, true);
		   
       }
       catch (Exception error1)
       {  
    	   // The trace is only logged locally.
    	   ASCore.logE("AS Bug", "error while sending report ");
    	   if (error1.getMessage() != null)
		   	   ASCore.logE("AS Bug", error1.getMessage());	    	   
    	   ASCore.logE("ERROR STACK", javaStackTrace);  
       }	       

       // Once the report was sent or failed, the previous handler gets the crash, in every build.
       if (defaultUEH != null)
           defaultUEH.uncaughtException(thread, e);
	 }
	
}
