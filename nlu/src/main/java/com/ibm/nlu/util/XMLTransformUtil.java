package com.ibm.nlu.util;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XMLTransformUtil
{
	private static final Log log = LogFactory.create(XMLTransformUtil.class);
	
	/**
	 * Transforms an XML document given a parameterised stylesheet
	 * 
	 * @param xslFile The xsl definition
	 * @param xml The input XML
	 * @param params Parameters to include
	 * @return The transformed input
	 */
	public static String transform(String xslFile, String xml, String params)
	{
		StringWriter sw = new StringWriter();
		
		try
		{
			Source source = new StreamSource(new StringReader(Util.getFile(xslFile)));
			TransformerFactory factory = TransformerFactory.newInstance();

			// Block external DTDs and entities where the implementation supports it
			try
			{
				factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			}
			catch (IllegalArgumentException ignored) {}

			Transformer t = factory.newTransformer(source);

			// Set the parameters
			for(int i = 0;
				i < Util.segCount(params, ",");
				i++)
			{
				// Name = Value
				t.setParameter(Util.segStr(Util.segStr(params, ",", i), "=", 0),
							   Util.segStr(Util.segStr(params, ",", i), "=", 1));
			}
			
			t.transform(new StreamSource(new StringReader(xml)), new StreamResult(sw));
        }
        catch (Exception e)
        {
            log.error(XMLTransformUtil.class.getName(), "transform", "Transform failed with error {0}", e.getLocalizedMessage());
            log.exception(XMLTransformUtil.class.getName(), "transform", e);
            throw new RuntimeException("Transform failed", e);
        }
        
		return sw.toString();
	}
}
