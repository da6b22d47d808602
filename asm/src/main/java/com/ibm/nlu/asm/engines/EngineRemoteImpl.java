package com.ibm.nlu.asm.engines;

import com.ibm.nlu.util.WebUtility;
import com.ibm.nlu.util.XML;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements an engine on a remote machine
 *
 */
public class EngineRemoteImpl
{
   // the URL of the remotely exposed engine  
   protected String url;

   // name of the plug-in that is using this remote engine
   protected String plugin;
   
   public EngineRemoteImpl(String plugin, String anUrl)
   {
      this.plugin = plugin;
      url = anUrl;
   }
   
   public XML process(EngineRequest req) throws Throwable
   {
      Map param = new HashMap();
      param.put("plugin", plugin);   
      // The "plugin" entry is put in before subclasses add their own, so an override can replace
      // it by reusing the key.
      param = populateRequestParameters(param, req);
      // The response body is parsed as XML as is; any failure from the post or the parse
      // propagates to the caller as a Throwable.
      String xml = WebUtility.httpPost(url, param, null);
      return new XML(xml);
      
   }
   
   /**
    * Subclasses override this method to provide custom request parameters to
    * the remote engine.
    * 
    * @param params The default request parameter map
    * @param req The engine request object to be used.
    * @return the request parameter map to send
    */   
   protected Map populateRequestParameters(Map params, EngineRequest req)
   {
      // Default adds nothing, so only the plugin name is posted.
      return params;
   }      
}
