/*
 * Applies an XSL stylesheet, read as text through Util.getFile, to an XML string and returns the
 * transformed output as a string. Parameters arrive as one string of name=value pairs separated by
 * commas, and each pair is set on the Transformer before the transform runs.
 */
package com.ibm.nlu.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/*
 * Use to transform xml using xsl
 * 
 */

public class XMLTransformUtil {
	
	/**
	 * Returns null if reading, compiling or applying the stylesheet fails. For params "a=1,b=2"
	 * the stylesheet parameters a and b get the values "1" and "2".
	 */
	public static String transform(String xslFile, String xml, String params) {
		String result = null;
		try {
			Source source = new StreamSource(new ByteArrayInputStream(Util.getFile(xslFile).getBytes()));
			TransformerFactory factory = TransformerFactory.newInstance();
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			Transformer t = factory.newTransformer(source);
			OutputStream os = new ByteArrayOutputStream(1000);

			for (int i = 0; i < Util.segCount(params, ","); i++) {
				t.setParameter(Util.segStr(Util.segStr(params, ",", i), "=", 0), Util.segStr(Util.segStr(params, ",", i), "=", 1));
			}
			// apply the stylesheet to the xml
			t.transform(new StreamSource(new ByteArrayInputStream(xml.getBytes())), new StreamResult(os));

			// get the string value
			result = os.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

}
