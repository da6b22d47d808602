/*
 * Static helpers for outgoing HTTP calls, servlet request data and reflective property copying.
 * Every httpGet overload passes through to the five-argument version, which builds a query string,
 * retries the connection and carries a Cookie object in both directions. httpPost sends a
 * multipart POST through Commons HttpClient and writes any Set-Cookie values back into the
 * caller's requestProperties map under "cookies", so passing the same map to a later call sends
 * them again. Failures are reported differently: httpGet logs and returns "", putFile returns an
 * error text, and httpPost throws a RuntimeException.
 */
package com.ibm.nlu.util;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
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

public class WebUtility
{
	/**
	 * Shared logger; each call passes the class name, the method name and a message key or text.
	 */
	private static final Log log = LogFactory.create(WebUtility.class);
	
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

	/**
	 * A retry count of zero means exactly one connection attempt.
	 */
	public static String httpGet(String url, Map params, Cookie cookie)
	{
		return(httpGet(url, params, cookie, 0));
	}
	
	public static String httpGet(String url, Map params, Cookie cookie, int numberOfRetries)
	{
		// Are there any parameters?
		if(params != null && params.size() > 0)
		{
			// A '?' is appended whenever params is non-empty, and "&" goes before every pair
			// except the one right after that '?'.
			StringBuffer buf = new StringBuffer();
			Iterator i = params.keySet().iterator();
		
			// Separate url & parameters
			buf.append(url + (params.size() == 0 ? "" : "?"));
			
			while(i.hasNext())
			{
				// Only add a separator if this is not the first one
				if (buf.charAt(buf.length() - 1) != '?')
					buf.append("&");
		
				// Escape key & value
				try
				{
					String rawKey = (String)i.next();
					String key = URLEncoder.encode(rawKey, "UTF-8");
					// Each value must be a non-null String; any other value throws out of httpGet,
					// because this try only catches the encoding exception.
					String value = URLEncoder.encode((String)params.get(rawKey), "UTF-8");
					buf.append(key + "=" + value);
				}
				catch (UnsupportedEncodingException e)
				{
					System.out.println(e.getStackTrace());
				}
			}
			
			// Replace with url with parameters
			url = buf.toString();
		}

		String s;
		
		try
		{
			// A malformed URL is caught by the outer handler, so the method returns "".
			URL target = new URL(url);
			HttpURLConnection conn = null;

			// Retry the connection up to numberOfRetries times
			InputStream in = null;
			
			// The loop runs at most numberOfRetries + 1 times and stops as soon as an input stream
			// is obtained; with 0 retries only a single attempt is made. A new connection object
			// is opened on every attempt, since a used one cannot be connected again.
			for(int i = 0;
			    in == null && i <= numberOfRetries;
			    i++)
			{
				try
				{
					// A fresh connection is opened on each attempt.
					conn = (HttpURLConnection)target.openConnection();
			
					// Is there a cookie?
					if(cookie != null && cookie.hasCookie())
						conn.setRequestProperty("Cookie", cookie.getCookie());

					conn.setDoOutput(false);
					conn.setDoInput(true);
					conn.setRequestMethod("GET");
					conn.connect();
	
					// The error stream is only printed; for an error status getInputStream then
					// throws, and that attempt counts as failed and is retried.
					InputStream err = conn.getErrorStream();
	
					if(err != null)
						System.err.println(Util.streamToString(err));
	
					in = conn.getInputStream();
				}
				catch (Exception e)
				{
					// With numberOfRetries 2, attempts run at i = 0, 1 and 2; a failure at i = 2
					// throws, and the outer handler turns that into the "" result.
					System.err.println("Connection rejected. cookie=" + cookie);

					// Too many retries?
					if(i == numberOfRetries)
						throw new Exception("Failed to get input stream");

					// Pause a bit before trying again
					System.err.println("Waiting 500ms and trying again");
					// An interrupt during this pause also reaches the outer handler and ends the
					// call with "".
					Thread.sleep(500);
				}
			}

			// Read the data
			s = Util.streamToString(in);
			
			// Need to pick up a cookie?
			if(cookie != null && conn.getHeaderField("Set-Cookie") != null)
				cookie.setCookie(conn.getHeaderField("Set-Cookie"));
		
			// The stream is closed and the connection dropped only on the success path.
			in.close();
			conn.disconnect();
		}
		catch(Exception e)
		{
			// The logged URL is the final one, including any query string that was built.
			log.error(WebUtility.class.getName(), "httpGet", "CWADM0083E", "" + url);
			log.exception(WebUtility.class.getName(), "httpGet", e);
			s = "";
		}

		return s;
	}
	
	/**
	 * requestProperties does two jobs: its "cookies" entry supplies Cookie headers, and every
	 * other entry becomes a request header from its toString value. Each failure is rethrown as a
	 * RuntimeException that keeps only the original message.
	 */
	public static String httpPost(String url, Map parms, Map requestProperties) throws RuntimeException
	{
		try
		{
			log.trace(WebUtility.class.getName(), "httpPost", "Posting to: url=" + url + (parms == null ? "" : " parms=" + parms.toString()) + (requestProperties == null ? "" : "properties=" + requestProperties.toString()));
			
			// The body is always sent as multipart form data, even when every parameter is a plain
			// string.
			MultipartPostMethod filePost = new MultipartPostMethod(url);

            filePost.addRequestHeader("Referer", "" + url);
            filePost.addRequestHeader("Cache-Control", "no-cache");

            // Have cookies been explictly specified for this request?
			List cookies = new ArrayList();
			
            if (requestProperties != null)
            {
            	// The "cookies" value must be a List; each element goes out as its own Cookie
            	// header.
            	if(requestProperties.get("cookies") != null)
            	{
            		// Add captured cookies
            		cookies = (List)requestProperties.get("cookies");

            		for(int i = 0;
            			i < cookies.size();
            			i++)
            		{
            			filePost.addRequestHeader("Cookie", cookies.get(i).toString());
            		}
            	}
            	
                for (Iterator i = requestProperties.keySet().iterator(); i.hasNext(); )
                {
                    String key = i.next().toString();
                    
                    // Only need this once
                    if(key.equalsIgnoreCase("cookies"))
                    	continue;

                    // A null value for a header key throws here, which surfaces as the
                    // RuntimeException.
                    String value = requestProperties.get(key).toString();

                    filePost.addRequestHeader(key, value);
                }
            }

            if (parms != null)
            {
                for (Iterator i = parms.keySet().iterator(); i.hasNext(); )
                {
                    String key = (String)i.next();
                    Object value = parms.get(key);
                    
                    // Null parameters are logged and left out of the request rather than sent
                    // empty.
                    if (value == null)
                    {
                    	log.error(WebUtility.class.getName(), "httpPost", "CWADM0071E", new String[] {key, url});
                    }
                    else
                    {
                    	// A string
                        if (value instanceof String)
                        	filePost.addParameter(key, (String)value);

                        // A file
                        else if (value instanceof File)
                        	filePost.addParameter(key, (File)value);

                        // Unrecognised type
                        else
                        	log.warn(WebUtility.class.getName(), "httpPost", "CWADM0072W", new String[] {value.getClass().toString(), url});
                    }
                }
            }

            // A new client is made on every call, so no connection or cookie state is kept between
            // calls.
            HttpClient client = new HttpClient();

            // Set the connection timeout
            client.setConnectionTimeout(60000); // milliseconds

            // Run the POST
			client.executeMethod(filePost);

			// Does the response contain any cookie headers?
			Header[] headers = filePost.getResponseHeaders();
			
			// Collect the cookies set by the response
    		cookies = new ArrayList();
			
			for(int i = 0;
				i < headers.length;
				i++)
			{
				if(headers[i].getName().equalsIgnoreCase("Set-Cookie"))
				{
					System.out.println(headers[i].getValue());
					// The full header value is stored as received and later sent back verbatim as
					// a Cookie header. The map is updated only when it is non-null and at least
					// one Set-Cookie was seen, so earlier cookies stay otherwise.
					cookies.add(headers[i].getValue());
				}
			}
			
    		// Store cookies received if any
    		if(cookies.size() > 0 && requestProperties != null)
    			requestProperties.put("cookies", cookies);

			// What happened?
			return filePost.getResponseBodyAsString();
        }
        catch (Exception e)
        {
        	throw new RuntimeException(e.getMessage());
        }
	}

	/**
	 * For each public one-argument method on dest whose name contains "set", the text after "set"
	 * names a property. A public field on src of exactly the setter's parameter type is copied
	 * first, then the result of a matching public getter. The getter runs second, so its value
	 * wins; null values are skipped, leaving dest as it was. Example: setName reads field "name",
	 * then getName(). Any exception ends the whole copy and is only logged.
	 */
	static public void copyProperties(Object src, Object dest)
	{
		try
		{
			Method[] list = dest.getClass().getMethods();
			
			for(int i = 0; i < list.length; i++)
			{
				// Its a set method, not just a random public one
				String name = list[i].getName();
				
				if(name.indexOf("set") >= 0 && list[i].getParameterTypes().length == 1)
				{
					// Try to find a public member with the same type and name
					Class type = list[i].getParameterTypes()[0];

					// Get the name without set
					name = name.substring(name.indexOf("set") + 3);

					// Try to get a public field with this name
					Field field = null;

					// No error if the field is not found in the src
					try
					{
						field = src.getClass().getField(name.substring(0, 1).toLowerCase() + name.substring(1));
					}
					catch(Exception e) {}

					// Is it the same type?
					if(field != null &&
					   field.getType().equals(type) &&
					   field.get(src) != null)
					{
						list[i].invoke(dest, new Object[] {field.get(src)});
					}

					// Try to get the matching get method
					Method getter = null;

					try
					{
						// The getter's return type is not checked against the setter's parameter
						// type; a mismatch makes invoke throw and stops the remaining copies.
						getter = (src.getClass().getMethod("get" + name));
					}
					catch(Exception e) {}
					
					if(getter != null &&
					   getter.invoke(src, new Object[] {}) != null)
					{
						list[i].invoke(dest, new Object[] {getter.invoke(src, null)});
					}
				}
			}
		}
		catch (Exception e)
		{
			log.exception(WebUtility.class.getName(), "copyProperties", e);
		}
	}
	
	/**
	 * Copies every request attribute into a new HashTree keyed by attribute name.
	 */
	public static HashTree getAttributes(HttpServletRequest req)
	{
		HashTree ht = new HashTree();
		Enumeration e = req.getAttributeNames();
		
		while(e.hasMoreElements())
		{
			Object o = e.nextElement();
			
			ht.put((String)o, req.getAttribute((String)o));
		}
	
		return ht;
	}

	/**
	 * Same as the HttpServletRequest overload; overload resolution picks by the argument's static
	 * type.
	 */
	public static HashTree getAttributes(ServletRequest req)
	{
		HashTree ht = new HashTree();
		Enumeration e = req.getAttributeNames();

		while (e.hasMoreElements())
		{
			Object o = e.nextElement();

			ht.put((String) o, req.getAttribute((String) o));
		}

		return ht;
	}

	/**
	 * Returns an empty map when the URL has no query. Semicolons become ampersands first, so both
	 * separate pairs, and a repeated key keeps its last value.
	 */
	public static Map getParameters(URL url)
	{
		Map result = new HashMap();
		
		if(url.getQuery() == null)
			return result;
		
		// Get url query separated by semi-colons or ampersands
		StringList query = new StringList(url.getQuery().replace(';', '&'), "&");
		
		for(int i = 0;
			i < query.size();
			i++)
		{
			result.put(Util.segStr(query.getString(i), "=", 0),
					   Util.segStr(query.getString(i), "=", 1));
		}
		
		return result;
	}
	  
	/**
	 * The request is cast to HttpServletRequest, so other request types throw here. Multipart
	 * fields are read first, then ordinary parameters are added. A name with one value maps to a
	 * String and a name with several maps to a String[], so callers must check the type.
	 */
	public static Map getParameters(ServletRequest req)
	{
		Map map = new HashMap();
		
		// Is this ia multipart request, typically when there are file names included?
		if(FileUpload.isMultipartContent((HttpServletRequest)req))
		{
			try
			{
				FileUpload upload = new FileUpload(new DefaultFileItemFactory());
	
				List items = upload.parseRequest((HttpServletRequest)req);
				
				for(int i = 0; i < items.size(); i++)
				{
					FileItem item = (FileItem)items.get(i);
					// For file fields getString returns the uploaded content itself, not a file
					// name.
					map.put(item.getFieldName(), item.getString());
				}
			}
			catch(FileUploadException e)
			{
				// A parse failure is logged, and the ordinary parameters are still collected
				// below.
				log.exception(WebUtility.class.getName(), "getParameters", e);
				
				if(log.trace())
					log.trace(WebUtility.class.getName(), "getParameters", "Exception parsing HTTP multipart request " + e.getLocalizedMessage());
			}
		}

		// These run after the multipart fields, so a name present in both keeps the value set
		// here.
		Enumeration e = req.getParameterNames();

		while (e.hasMoreElements())
		{
			Object o = e.nextElement();

			if (req.getParameterValues((String) o).length == 1)
				map.put((String) o, req.getParameterValues((String) o)[0]);
			else
				map.put((String) o, req.getParameterValues((String) o));
		}

		return map;
	}
	
	/**
	 * Sends fileData as the body of a PUT, encoded with the platform default charset, and returns
	 * the response text. On any failure it returns a message beginning "putFile failed with"
	 * rather than throwing.
	 */
	static public String putFile(String urlStr, String fileData)
	{
		StringBuffer result = new StringBuffer();
		
		try
		{
			byte[] buffer = fileData.getBytes();
			
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();

			conn.setRequestMethod("PUT");
			// Output must be enabled before getOutputStream can be used for the request body.
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.connect();

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.write(buffer, 0, buffer.length);
			out.flush();
			out.close();

			InputStream stream = conn.getInputStream();

			// Read the response
			BufferedInputStream in = new BufferedInputStream(stream);

			// The response is read in 2048-byte chunks, each decoded with the default charset.
			byte[] buff = new byte[2048];
			int i = 0;

			while ((i = in.read(buff)) != -1)
				result.append(new String(buff, 0, i));
			
			in.close();
		}
		catch (Exception e)
		{
			log.error(WebUtility.class.getName(), "putFile", "CWADM0084E", "" + urlStr);
			log.exception(WebUtility.class.getName(), "putFile", e);

			return "putFile failed with " + e.getClass().getName() + ": " + e.getMessage();
		}
		
		return result.toString();
	}

	/**
	 * Sends one PUT to a fixed address and discards the result.
	 */
	public static void main(String[] args)
	{
		putFile("http://files.example/testresults/foobar/mytest.txt", "hello world dude");
	}
	
	/**
	 * Compares by reference, not equals, so an equal but distinct object is not found; a null list
	 * or item gives false.
	 */
	public static boolean isin(Object[] list, Object item)
	{
		boolean b = false;
		
		if(list == null || item == null)
			return b;
		
		for(int i = 0;
			i < list.length;
			i++)
		{
			if(list[i] == item)
			{
				b = true;
				break;
			}
		}
		
		return b;
	}
	
	/**
	 * Every public no-argument method whose name contains "get" is invoked, and its result is
	 * stored under the rest of the name with the first letter lower-cased. getClass is included,
	 * so a "class" entry is always added. An exception stops the scan, and dest is returned partly
	 * filled.
	 */
	static public HashTree objectToHashtable(Object src, HashTree dest)
	{
		try
		{
			Method[] list = src.getClass().getMethods();
			for(int i = 0; i < list.length; i++)
			{
				// Its a get method, not just a random public one
				String name = list[i].getName();

				if(name.indexOf("get") >= 0 && list[i].getParameterTypes().length == 0)
				{
					// Get the name without get
					name = name.substring(name.indexOf("get") + 3);

					Object value = list[i].invoke(src, null);

					dest.put2(name.substring(0, 1).toLowerCase() + name.substring(1), value);
				}
			}
		}
		catch(Exception e)
		{
			log.exception(WebUtility.class.getName(), "objectToHashtable", e);
		}
		
		return dest;
	}

}
