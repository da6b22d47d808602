/*
 * Static helpers for HTTP client calls and servlet request handling. httpGet builds a query string
 * from a map and opens a URLConnection with retries and optional cookie replay, then returns the
 * body as text. httpPost sends a multipart POST through Commons HttpClient and writes response
 * cookies back into the caller's property map, so a following call resends them. putFile sends a
 * string body with PUT. The other methods read request attributes and parameters into maps and
 * copy bean-style values between objects by reflection, and the only state shared between calls is
 * what callers pass in through Cookie objects and the property map.
 */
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
	//
	// httpGet methods
	//
    public static String httpGet(String url, Map params, Cookie cookie) {
		// Delegates with zero retries, so the request is attempted exactly once.
		return httpGet(url, params, cookie, 0);
    }

    public static String httpGet(String url, Map params) {
		return httpGet(url, params, null);
    }

    public static String httpGet(String url) {
		return httpGet(url, null, null);
    }

    public static String httpGet(String url, Cookie cookie) {
		return httpGet(url, null, cookie);
    }

    /**
     * Returns the response body, or an empty string when every attempt fails or the response
     * cannot be read. With numberOfRetries = 2 the loop makes at most three attempts, sleeping 500
     * ms after each of the first two failures.
     */
    public static String httpGet(String url, Map params, Cookie cookie, int numberOfRetries) {
        if (params != null && params.size() > 0) {
			StringBuffer buf = new StringBuffer();
			Iterator i = params.keySet().iterator();

			// in the next line we should check if the string already has the ? parms
			buf.append(url + ((params.size() == 0) ? "" : "?"));
			while (i.hasNext()) {
				if (buf.charAt(buf.length() - 1) == '?') {
					buf.append("");
				} else {
					buf.append("&");
				}
				String rawKey = (String) i.next();
				String key = URLEncoder.encode(rawKey);
				// This block runs outside the try below, so a non-String or null parameter value
				// throws to the caller instead of producing an empty string.
				String value = URLEncoder.encode((String) params.get(rawKey));
				buf.append(key + "=" + value);
			}
			url = buf.toString();
        }

        // 'url' is of the form: http[s]://myserver.example/mypath/mypage.pl[?parm=value&more=notEven]
        try {
            int j = url.indexOf('/');
            int i = url.indexOf('/', j + 2);

            URL target = new URL(url);
            HttpURLConnection conn = null;

            InputStream in = null;

            // retry the connection up to numberOfRetries times if it is rejected; a new
            // connection object is opened on every attempt, since a used one cannot be
            // connected again
            for (int k = 0; in == null && k <= numberOfRetries; k++) {
                try {
                    conn = (HttpURLConnection) target.openConnection();
                    if (cookie != null && cookie.hasCookie()) {
                        conn.setRequestProperty("Cookie", cookie.getCookie());
                    }
                    conn.setDoOutput(false);
                    conn.setDoInput(true);
                    conn.setRequestMethod("GET");
                    conn.connect();

                    // grab error stream for debugging purposes
                    InputStream err = conn.getErrorStream();
                    if (err != null) {
                        System.err.println(Util.streamToString(err));
                    }

                    in = conn.getInputStream();
                } catch (Exception inE) {
                    System.err.println("Connection rejected. cookie=" + cookie);
                    // On the last attempt the new exception leaves the loop and reaches the outer
                    // catch, so the method prints the trace and returns an empty string.
                    if (k == numberOfRetries) {
                        // if we don't succeed, throw an exception
                        throw new Exception("Failed to get input stream");
                    } else {
                        System.err.println("Waiting 500ms and trying again");
                        Thread.sleep(500);
                    }
                }
            }

            String s = Util.streamToString(in);

            // The Set-Cookie value is stored only when a cookie holder was passed in, so a
            // following call with the same Cookie object sends it back.
            if (cookie != null && conn.getHeaderField("Set-Cookie") != null) {
                cookie.setCookie(conn.getHeaderField("Set-Cookie"));
            }

            in.close();
            conn.disconnect();
            return s;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

	//
	// HTTP post method
	//
    public static String httpPost(String url, Map parms, Map requestProperties) throws RuntimeException {
        try {
            Log.logInfo(null, "Posting to: url=" + url + ((parms == null) ? "" : (" parms=" + parms.toString())) + ((requestProperties == null) ? "" : ("properties=" + requestProperties.toString())));

            // The request is always sent as multipart, even when no File parameter is present.
            MultipartPostMethod filePost = new MultipartPostMethod(url);
            filePost.addRequestHeader("Referer", url);
            filePost.addRequestHeader("Cache-Control", "no-cache");

            // allow cookies to get retransmitted
            List cookies = new ArrayList();

            // add request properties if any
            if (requestProperties != null) {
                // add cookies, if they exist
                if (requestProperties.get("cookies") != null) {
                    // A copy of the caller's list is used here, so the list stored under "cookies"
                    // is replaced, not changed in place, when new Set-Cookie values arrive.
                    cookies = new ArrayList((List) requestProperties.get("cookies"));

                    for (int i = 0; i < cookies.size(); i++) {
                        // Each stored cookie string goes out as its own Cookie header.
                        filePost.addRequestHeader("Cookie", cookies.get(i).toString());
                    }
                }

                Iterator i = requestProperties.keySet().iterator();
                while (i.hasNext()) {
                    String key = i.next().toString();

                    // already handled cookies above
                    if (key.equalsIgnoreCase("cookies")) continue;

                    // The header value is the entry's toString, so a null value throws and
                    // surfaces as a RuntimeException.
                    String value = requestProperties.get(key).toString();
                    filePost.addRequestHeader(key, value);
                }
            }

            if (parms != null) {
                Iterator i = parms.keySet().iterator();

                while (i.hasNext()) {
                    String key = (String) i.next();
                    Object value = parms.get(key);

                    if (value == null) {
                        Log.logError(null, "Failed to find a value for the HTTP parameter " + key);
                        continue;
                    }

                    if (value instanceof String) {
                        filePost.addParameter(key, (String) value);
                    } else if (value instanceof File) {
                        // A File value is sent as a file part, a String as a plain form field;
                        // values of other types are logged and dropped.
                        filePost.addParameter(key, (File) value);
                    } else {
                        Log.logError(null, "Ignoring an unknown HTTP parameter type " + value.getClass());
                    }
                }
            }

            // execute the query
            HttpClient client = new HttpClient();
            client.setConnectionTimeout(60 * 1000); // 60 second timeout
            // The status code is not checked, so the body of an error response is returned like
            // any other.
            client.executeMethod(filePost);

            Header[] headers = filePost.getResponseHeaders();

            // recache cookies
            cookies.clear();
            for (int i = 0; i < headers.length; i++) {
                if (headers[i].getName().equalsIgnoreCase("Set-Cookie")) {
                    System.out.println(headers[i].getValue());
                    cookies.add(headers[i].getValue());
                }
            }

            // If the response sets no cookies, the caller's list in requestProperties is left as
            // it was.
            if (cookies.size() > 0 && requestProperties != null) {
                // Storing the list under "cookies" means passing the same requestProperties map to
                // the next httpPost call replays these cookies.
                requestProperties.put("cookies", cookies);
            }

            return filePost.getResponseBodyAsString();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Pushes values from src into dest's one-argument setters, reading each value either from a
     * public field of src or from a matching getter. Every public method of dest is checked,
     * including inherited ones.
     */
    static public void copyProperties(Object src, Object dest) {
        try {
            Method[] list = dest.getClass().getMethods();

            for (int i = 0; i < list.length; i++) {
                String name = list[i].getName();
                // The method name only has to contain "set", and the property name is the text
                // after its first "set": for setFooBar the name is "FooBar", the field looked up
                // on src is the public field "fooBar", and the getter is "getFooBar".
                if (name.indexOf("set") >= 0 && list[i].getParameterTypes().length == 1) {
                    Class type = list[i].getParameterTypes()[0];
                    name = name.substring(name.indexOf("set") + 3);

                    Field field = null;
                    try {
                        field = src.getClass().getField(name.substring(0, 1).toLowerCase() + name.substring(1));
                    } catch (Exception e) {
                        // do nothing, move on
                    }

                    // if field exists, check the type
                    if (field != null && field.getType().equals(type)) {
                        // if it has a value, push it to the target object
                        if (field.get(src) != null) {
                            list[i].invoke(dest, field.get(src));
                        }
                    }

                    // also check to see if it has a get method
                    Method getter = null;
                    try {
                        getter = src.getClass().getMethod("get" + name);
                    } catch (Exception e) {
                        // do nothing
                    }
                    // The getter path runs second, so its value wins when both a field and a
                    // getter exist. If the getter's result does not fit the setter, invoke throws
                    // and the outer catch ends the whole copy, so later setters are not called.
                    if (getter != null && getter.invoke(src) != null) {
                        list[i].invoke(dest, getter.invoke(src));
                    }
                }
            }

        } catch (Exception e) {
            // Setters called before the failure keep their effect; nothing is rolled back.
            Log.logError(null, "VCWebUtility.copyProperties(): Exception while trying to copy properties");
        }
    }

    /**
     * Copies every request attribute into a new HashTree under its attribute name.
     */
    public static HashTree getAttributes(HttpServletRequest req) {
        HashTree ht = new HashTree();
        Enumeration e = req.getAttributeNames();
        while(e.hasMoreElements()) {
            Object o = e.nextElement();
            ht.put((String) o, req.getAttribute((String) o));
        }
        return ht;
    }

    /**
     * Same copy as the HttpServletRequest overload, for a plain ServletRequest.
     */
    public static HashTree getAttributes(ServletRequest req) {
        HashTree ht = new HashTree();
        Enumeration e = req.getAttributeNames();
        while(e.hasMoreElements()) {
            Object o = e.nextElement();
            ht.put((String) o, req.getAttribute((String) o));
        }
        return ht;
    }

    /**
     * Splits the query on '&' after turning ';' into '&', then splits each pair on '=': "a=1;b=2"
     * gives {a: "1", b: "2"}. If a key repeats, the later pair replaces the earlier one.
     */
    public static Map getParameters(URL url) {
        Map result = new HashMap();
        // ';' is treated as a pair separator like '&'. A URL without a query yields an empty map.
        if (url.getQuery() == null) {
            return result;
        }
        StringList query = new StringList(url.getQuery().replace(';', '&'), "&");
        for (int i = 0; i < query.size(); i++) {
        	result.put(Util.segStr(query.getString(i), "=", 0), Util.segStr(query.getString(i), "=", 1));
        }
        return result;
    }

    /**
     * req must be an HttpServletRequest, because the multipart check casts it. Multipart fields
     * are read first, then the container's parameters are added and replace fields with the same
     * name. A name with one value maps to a String and a name with several maps to the String[],
     * so callers must check the type.
     */
    public static Map getParameters(ServletRequest req) {
        Map map = new HashMap();

        if (FileUpload.isMultipartContent((HttpServletRequest) req)) {
            // Create a new file upload handler
            FileUpload upload;
            try {
                upload = new FileUpload( new DefaultFileItemFactory() );
                List items = upload.parseRequest( (HttpServletRequest) req );

                for (int i = 0; i < items.size(); i++) {
                    FileItem item = (FileItem) items.get(i);
                    // File parts are stored as their content text from getString, not as files.
                    map.put(item.getFieldName(), item.getString());
                }
            } catch (FileUploadException e) {
                e.printStackTrace();
                // A parse failure is only logged; the method still goes on to the container's
                // parameters.
                Log.logError(null, "Exception parsing HTTP multipart request " + e.getLocalizedMessage());
            }
        }

        Enumeration e = req.getParameterNames();
        while(e.hasMoreElements()) {
            Object o = e.nextElement();
            if (req.getParameterValues((String) o).length == 1) {
                map.put((String) o, req.getParameterValues((String) o)[0]);
            } else {
                map.put((String) o, req.getParameterValues((String) o));
            }
        }
        return map;
    }

    /**
     * Sends fileData as the body of a PUT and returns the response body. On failure it returns a
     * text naming the exception instead of throwing, so callers can tell failure apart only by
     * that text. The body bytes use the platform default charset.
     */
    public static String putFile(String urlStr, String fileData) {
        StringBuffer result = new StringBuffer();
        try {
            byte[] buffer = fileData.getBytes();

            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.connect();

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            out.write(buffer, 0, buffer.length);
            out.flush();
            out.close();
            // getInputStream throws for an error status, which leads to the failure text below.
            InputStream stream = conn.getInputStream();

            BufferedInputStream in = new BufferedInputStream(stream);
            byte[] buff = new byte[2048];
            int i = 0;
            while ((i = in.read(buff)) != -1) {
                result.append(new String(buff, 0, i));
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "putFile failed with " + e.getClass().getName() + ": " + e.getMessage();
        }
        return result.toString();
    }

    /**
     * Sends a fixed test string to a fixed URL and discards the result.
     */
    public static void main(String[] args) {
		WebUtility.putFile("http://testserver.example/testresults/foobar/mytest.txt", "hello world dude");
    }

	/**
	 * Compares by reference with ==, not equals, so an equal but distinct object is not found. A
	 * null list or null item gives false.
	 */
	static public boolean isin(Object[] list, Object item) {
		if (list == null || item == null) return false;
		for (int i = 0; i < list.length; i++) {
			if (list[i] == item) return true;
		}
		return false;
	}

	/**
	 * Calls every public no-argument method of src whose name contains "get", including inherited
	 * ones, and stores each result under the text after "get" with its first letter lower-cased.
	 * For example, getFooBar goes under "fooBar" and getClass under "class". Returns dest itself;
	 * if a getter throws, the loop stops and the entries already added stay.
	 */
	static public HashTree objectToHashtable(Object src, HashTree dest) {
		try {
			Method[] list = src.getClass().getMethods();
			for (int i = 0; i < list.length; i++) {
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
