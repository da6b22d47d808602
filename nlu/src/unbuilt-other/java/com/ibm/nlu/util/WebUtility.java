package com.ibm.nlu.util;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.DefaultFileItemFactory;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.MultipartPostMethod;

public class WebUtility {

	/**
	 * Sends a GET request to a URL with parameters and returns the
	 * response
	 */
	public static String httpGet(String url, Map params)
	{
		return httpGet(url, params, null);
	}
	
	public static String httpGet(String url)
	{
		return httpGet(url, null, null);
	}
	
	public static String httpGet(String url, Cookie cookie)
	{
		return httpGet(url, null, cookie);
	}	
	
	public static String httpGet(String url, Map params, Cookie cookie)
	{
		return httpGet(url, params, cookie, 0);
	}
	
	/**
	 * Makes numberOfRetries + 1 attempts in total, 500ms apart. Any failure, including a bad URL,
	 * returns "" instead of throwing.
	 */
	public static String httpGet(String url, Map params, Cookie cookie, int numberOfRetries)
	{
		// Add parameters to URL
		if (params != null && params.size() > 0) {
			StringBuffer buf = new StringBuffer();
			Iterator i = params.keySet().iterator();
			buf.append(url + (params.size() == 0 ? "" : "?"));
			while (i.hasNext()) {
				// Only the first pair follows the '?' directly. Every later pair is preceded by
				// '&'.
				if (buf.charAt(buf.length() - 1) == '?')
					buf.append("");
				else
					buf.append("&");
				String rawKey = (String) i.next();
				// The one-argument URLEncoder.encode uses the platform default charset. A null
				// parameter value fails here and the whole call returns "".
				String key = java.net.URLEncoder.encode(rawKey);
				String value = java.net.URLEncoder.encode((String) params.get(rawKey));
				buf.append(key + "=" + value);
			}
			url = buf.toString();
		}

		// Get HTTP connection
		try {
			java.net.URL target = new java.net.URL(url);
			HttpURLConnection conn = null;
			
			// Connect and get response
			InputStream in = null;
			// A new connection object is opened on every attempt, since a used one cannot be
			// connected again.
			for (int i=0; in == null && i<=numberOfRetries; i++) {
				try {
					conn = (HttpURLConnection) target.openConnection();
					if (cookie != null && cookie.hasCookie()) {
						conn.setRequestProperty("Cookie", cookie.getCookie());
					}
					conn.setDoOutput(false);
					conn.setDoInput(true);
					conn.setRequestMethod("GET");
					conn.connect();
					// The error stream is read first only so it can be printed. The input stream
					// is still requested, and it throws on error statuses, which triggers a retry.
					InputStream err = conn.getErrorStream();
					if (err != null)
						System.err.println(Util.streamToString(err)); 
					in = conn.getInputStream();
				}
				catch (Exception e) {
					System.err.println("Connection rejected. cookie=" + cookie);
					// On the last attempt the exception escapes to the outer catch, so the caller
					// gets "" and never a null stream.
					if (i == numberOfRetries)
						throw new Exception("Failed to get input stream");
					System.err.println("Waiting 500ms and trying again");
					Thread.sleep(500);
				}		
			}

			// Read response from server
			String s = Util.streamToString(in);

			// Cookie
			if (cookie != null && conn.getHeaderField("Set-Cookie") != null)
				cookie.setCookie(conn.getHeaderField("Set-Cookie"));
			
			in.close();
			conn.disconnect();
			
			return s;
		}
		catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	
	/**
	 * Sends a multipart POST request to a url along with the parameters in the parms hash.
	 * Cookies returned by the server are stored under "cookies" in requestProperties.
	 */
	public static String httpPost(String url, Map parms, Map requestProperties) throws Exception
	{
		
		Log.logInfo(null, "Posting to: url=" + url + 
				(parms == null ? "" : " parms=" + parms.toString()) +
				(requestProperties == null ? "" : "properties=" + requestProperties.toString()));
		
		//Post to the url.
		MultipartPostMethod filePost = new MultipartPostMethod(url);
	    filePost.addRequestHeader("Referer", url);
	    filePost.addRequestHeader("Cache-Control", "no-cache");
	    List cookies = new ArrayList();
	    if (requestProperties != null) {
		    if (requestProperties.get("cookies") != null) {
		    	// The caller's own list is read here; response cookies are collected into a
		    	// new list, so this one is left untouched.
		    	cookies = (List)requestProperties.get("cookies");
		    	for (int i=0; i<cookies.size(); i++)
		    		filePost.addRequestHeader("Cookie", cookies.get(i).toString());
		    }
		    Iterator i = requestProperties.keySet().iterator();
		    while (i.hasNext()) {
		    	String key = i.next().toString();
		    	// Every other entry becomes a raw request header, so values must be header-safe
		    	// strings.
		    	if (key.equalsIgnoreCase("cookies"))
		    		continue;
		    	String value = requestProperties.get(key).toString();
		    	filePost.addRequestHeader(key, value);
		    }
	    }
	    if (parms != null) {
	    	Iterator i = parms.keySet().iterator();
	    	while (i.hasNext()) {
	    		String key = (String)i.next();
	    		Object value = parms.get(key);
	    		// Null values and types other than String or File are logged and skipped, not
	    		// sent.
	    		if (value == null) {
	    			Log.logError(null, "Failed to find a value for the HTTP parameter " + key);
	    		}
	    		else if (value instanceof String) {
	    			filePost.addParameter(key, (String)value);
	    		}
	    		else if (value instanceof File) {
	    			filePost.addParameter(key, (File)value);
	    		}
	    		else {
	    			Log.logError(null, "Ignoring an unknown HTTP parameter type " + value.getClass());
	    		}
	    	}
	    }

	    HttpClient client = new HttpClient();
	    // Sets a 60 second connection timeout. No read timeout is set.
	    client.setConnectionTimeout(60000);
	    client.executeMethod(filePost);

	    Header[] headers = filePost.getResponseHeaders();
	    cookies = new ArrayList();
	    for (int i = 0; i < headers.length; i++) {
	      if (headers[i].getName().equalsIgnoreCase("Set-Cookie")) {
	        System.out.println(headers[i].getValue());
	        cookies.add(headers[i].getValue());
	      }
	    }
	    // If the response sets no cookies, the map keeps the list it already had.
	    if (cookies.size() > 0 && requestProperties != null) {
	    	requestProperties.put("cookies",cookies);
	    }
	  	return filePost.getResponseBodyAsString();
	}

	/**
	 * Copies any properties that match between src and dest and are not null.
	 * e.g. src is a subclass instance and dest an instance of its parent;
	 *  then copyProperties(sub, parent)
	 *  Any properties in sub that are not in parent will be ignored.
	 */
	public static void copyProperties(Object src, Object dest)
	{
		try {
			Method list[] = dest.getClass().getMethods();

			for (int i=0; i<list.length; i++) {
				String name = list[i].getName();
				if (name.indexOf("set") >= 0 && list[i].getParameterTypes().length == 1) {
					Class type = list[i].getParameterTypes()[0];
					name = name.substring(name.indexOf("set") + 3);
					
					Field field = null;
					try {
						field = src.getClass().getField(name.substring(0, 1).toLowerCase() + name.substring(1));
					} catch (Exception ex) {}
					// The public field is copied first. A matching getter, when present, is called
					// afterwards, and its value wins.
					if (field != null && field.getType().equals(type) && field.get(src) != null)
						list[i].invoke(dest, new Object[] {field.get(src)});
					
					Method getter = null;
					try {
						getter = src.getClass().getMethod("get" + name, new Class[] {});
					} catch (Exception ex) {}
					// The getter is invoked twice, so side effects happen twice. Its return type
					// is not checked against the setter's type.
					if (getter != null && getter.invoke(src) != null)
						list[i].invoke(dest, new Object[] {getter.invoke(src, new Object[] {})});
				}
			}
		} catch (Exception e) {
			Log.logError(null, "VCWebUtility.copyProperties(): Exception while trying to copy properties");
		}
	}
	
	/**
	 * Loads all attributes from an HttpServletRequest into a HashTree
	 */
	public static HashTree getAttributes(HttpServletRequest req)
	{
		HashTree ht = new HashTree();
		Enumeration e = req.getAttributeNames();
		while (e.hasMoreElements()) {
			Object o = e.nextElement();
			ht.put((String)o, req.getAttribute((String)o));
		}
		return ht;
	}
	
	
	public static HashTree getAttributes(ServletRequest req)
	{
		HashTree ht = new HashTree();
		Enumeration e = req.getAttributeNames();
		while (e.hasMoreElements()) {
			Object o = e.nextElement();
			ht.put((String)o, req.getAttribute((String)o));
		}
		return ht;
	}

	/**
	 * Loads all parameters from an HttpServletRequest into a Map. 
	 * Handles both multipart (i.e. file upload) and normal requests.
	 * A parameter with several values is stored as a String array.
	 */
	public static Map getParameters(ServletRequest req)
	{
		Map map = new HashMap();

		// The cast fails with a ClassCastException if req is not an HttpServletRequest.
		if (FileUpload.isMultipartContent((HttpServletRequest) req)) {
			FileUpload upload;
			try {
				upload = new FileUpload( new DefaultFileItemFactory() );
				List items = upload.parseRequest((HttpServletRequest)req);
				for (int i=0; i<items.size(); i++){
					FileItem item = (FileItem)items.get(i);
					map.put(item.getFieldName(), item.getString());
				}
			}
			catch (FileUploadException e) {
				e.printStackTrace();
				Log.logError(null, "Exception parsing HTTP multipart request " + e.getLocalizedMessage());
			}

		}
		Enumeration e = req.getParameterNames();
		while (e.hasMoreElements()) {
			Object o = e.nextElement();
			// Single values are stored as String, repeated values as String[]. Callers must check
			// the type.
			if (req.getParameterValues((String)o).length == 1) {
				map.put((String)o, req.getParameterValues((String)o)[0]);
			}
			else {			
				map.put((String)o, req.getParameterValues((String)o));
			}
		}
		return map;
	}	
	
	/**
	 * Executes an HTTP PUT request to upload data.  For example,
	 * this can be used to update files on the server provided
	 * the server is not a read-only static resource.
	 * @return The server's response
	 */
    public static String putFile(String urlStr, String fileData) {    	
    	StringBuffer result = new StringBuffer();
    	try {
	    	// getBytes() and new String(buff, ...) use the platform default charset.
	    	byte[] buffer = fileData.getBytes();
	    	URL url = new URL(urlStr);
	        HttpURLConnection conn =(HttpURLConnection)url.openConnection();
	        conn.setRequestMethod("PUT");

	        conn.setDoOutput(true); 
	        conn.setDoInput(true); 

	        conn.connect();

	        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
	        out.write(buffer, 0, buffer.length);

	        out.flush();
	        out.close();

			InputStream stream = conn.getInputStream();
	        BufferedInputStream in = new BufferedInputStream(stream);
	        byte[] buff = new byte[2048];
	        int i = 0;
	        while( (i = in.read(buff)) != -1){
	        	// A multi-byte character split across a 2048-byte read boundary is decoded
	        	// wrongly.
	        	result.append(new String(buff, 0, i));
	        }
	        
	        in.close();
    	} catch (Exception e) {
    		e.printStackTrace();
    		// Failure is reported in the returned text rather than thrown, so callers cannot tell
    		// an error string from a server reply.
    		return "putFile failed with " + e.getClass().getName() + ": " + e.getMessage();
    	}
        
    	return result.toString();
    }    
    
    public static void main(String[] args)
    {
    	putFile("http://files.example/testresults/foobar/mytest.txt", "hello world dude");
    }
    
    /**
     * Compares by reference (==), not equals(), so an equal but distinct object is not found.
     */
    public static boolean isin(Object list[], Object item)
    {
    	if (list == null || item == null)
    		return false;
    	for (int i=0; i<list.length; i++) {
    		if (list[i] == item)
    			return true;
    	}
    	return false;
    }
    
	/**
	 * Converts a Java bean into a hashtable using all get*() functions
	 * that have no arguments.
	 */
	public static HashTree objectToHashtable(Object src, HashTree dest)
	{
		try {
			Method list[] = src.getClass().getMethods();

			for (int i=0; i<list.length; i++) {
				String name = list[i].getName();
				if (name.indexOf("get") >= 0 && list[i].getParameterTypes().length == 0) {
					name = name.substring(name.indexOf("get") + 3);
					Object value = list[i].invoke(src);
					dest.put2(name.substring(0, 1).toLowerCase() + name.substring(1), value);
				}
			}
		} catch (Exception e) {
			Log.logError(null, "VCWebUtility.objectToHashtable: Exception while trying to copy properties");
		}
		return dest;
	}	
	

	
}
