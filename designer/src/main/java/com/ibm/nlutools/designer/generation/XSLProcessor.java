/*
 * Applies an XSL stylesheet to an XML file and writes the result to another file, all inside
 * initialize, which each constructor calls. A SAX reader first parses the stylesheet into compiled
 * templates, then streams the input through a TransformerHandler whose result feeds a Xalan
 * serializer writing the output file. The output encoding comes from the input's first line or
 * else the toolkit preferences. Optional doctype ids and stylesheet parameters are applied to the
 * transformer. On an exception the output file is removed.
 */
package com.ibm.nlutools.designer.generation;

import com.ibm.nlutools.designer.CallRoutingPlugin;
import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Properties;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TemplatesHandler;
import javax.xml.transform.sax.TransformerHandler;

import org.apache.xalan.serialize.Serializer;
import org.apache.xalan.serialize.SerializerFactory;
import org.eclipse.core.runtime.Platform;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class XSLProcessor {

    public XSLProcessor(File inputXML, File outputXML, String xslPath) {
        initialize(inputXML, outputXML, xslPath, null, null, null);
    }

    public XSLProcessor(File inputXML, File outputXML, String xslPath, String[][] targetElementsAndValues) {
        initialize(inputXML, outputXML, xslPath, null, null, targetElementsAndValues);
    }
    
    public XSLProcessor(File inputXML, File outputXML, String xslPath, String publicID, String systemID, String[][] targetElementsAndValues) {
        initialize(inputXML, outputXML, xslPath, publicID, systemID, targetElementsAndValues);
    }
    
    /**
     * publicID, systemID and targetElementsAndValues may be null. Each row of
     * targetElementsAndValues needs at least two entries, name then value.
     */
    public void initialize(File inputXML, File outputXML, String xslPath, String publicID, String systemID, String[][] targetElementsAndValues) {

        FileOutputStream outputFileStream = null;
        OutputStreamWriter outputStreamWriter = null;
        try {
            // Parent folders must exist before the FileOutputStream below can open the output
            // file.
            outputXML.getParentFile().mkdirs();
            // Read before any output is written, then used both as the transformer's declared
            // encoding and for the writer, so the two agree.
            String encoding = getEncoding(inputXML);

            // The plugin's class loader becomes the context loader so the JAXP and SAX factory
            // lookups below find implementations visible to this plugin. The previous loader is
            // restored after the transform.
            Thread thisThread = Thread.currentThread();
            // store current context classloader value
            ClassLoader contextLoader = thisThread.getContextClassLoader();
            // set a new (our) value
            ClassLoader newContextLoader = CallRoutingPlugin.class.getClassLoader();
            thisThread.setContextClassLoader(newContextLoader);

            TransformerFactory saxtFactory = TransformerFactory.newInstance();

            // The SAXTransformerFactory cast happens only when both SAX features are reported.
            // Otherwise no output is written and the method just restores the class loader.
            if (saxtFactory.getFeature("http://javax.xml.transform.sax.SAXSource/feature")
                    && saxtFactory.getFeature("http://javax.xml.transform.sax.SAXResult/feature")) {

                SAXTransformerFactory saxtFactoryReal = (SAXTransformerFactory) saxtFactory;

                TemplatesHandler templatesHandler = saxtFactoryReal.newTemplatesHandler();

                XMLReader reader = null;

                reader = XMLReaderFactory.createXMLReader();

                // First pass: the reader feeds the stylesheet into the templates handler, which
                // builds the Templates used below.
                reader.setContentHandler(templatesHandler);
                reader.setErrorHandler(new GenerationErrorHandler());
                URL xslURL = null;
                try {
                    // Platform.resolve turns a platform URL into one that can be opened. If it
                    // fails, xslURL stays null and the method returns without transforming.
                    xslURL = Platform.resolve(new URL(xslPath));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (xslURL == null) {
                    return;
                }

                reader.parse(new InputSource(xslURL.openStream()));

                TransformerHandler transHandler = saxtFactoryReal.newTransformerHandler(templatesHandler.getTemplates());

                transHandler.getTransformer().setOutputProperty(OutputKeys.ENCODING, encoding);
                if (null != publicID && publicID.length() > 0)
                    transHandler.getTransformer().setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, publicID);
                if (null != systemID && systemID.length() > 0)
                    transHandler.getTransformer().setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, systemID);
                // Each row sets a stylesheet parameter; for example, a row of "a" and "b" gives
                // parameter a the value b.
                if (targetElementsAndValues != null && targetElementsAndValues.length > 0)
                    for (int i = 0; i < targetElementsAndValues.length; ++i)
                        transHandler.getTransformer().setParameter(targetElementsAndValues[i][0],
                                targetElementsAndValues[i][1]);

                // Second pass: the same reader now sends the input document to the transformer
                // handler. Registering it as lexical handler as well passes comment and CDATA
                // events through.
                reader.setContentHandler(transHandler);
                reader.setProperty("http://xml.org/sax/properties/lexical-handler", transHandler);

                Properties props = transHandler.getTransformer().getOutputProperties();
                // The serializer takes the transformer's output properties, including the encoding
                // and doctype set above.
                Serializer serializer = SerializerFactory.getSerializer(props);
                outputFileStream = new FileOutputStream(outputXML);
                outputStreamWriter = new OutputStreamWriter(outputFileStream, encoding);
                serializer.setWriter(outputStreamWriter);
                Result result = new SAXResult(serializer.asContentHandler());
                transHandler.setResult(result);

                // Parsing the input drives the transform, with results flowing to the serializer
                // as parse events arrive.
                reader.parse(new InputSource(inputXML.toURL().openStream()));
                outputFileStream.close();
                outputStreamWriter.close();
            }
            // restore the previous context classloader
            thisThread.setContextClassLoader(contextLoader);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (outputFileStream != null)
                    outputFileStream.close();
                if (outputStreamWriter != null)
                    outputStreamWriter.close();
                // Deletes the partial output and then its parent directory, which File.delete
                // removes only when it is empty.
                if (outputXML != null) {
                    outputXML.delete();
                    outputXML.getParentFile().delete();
                }
            } catch (IOException dfe) {
                dfe.printStackTrace();
            }
        }
    }

    /**
     * Uses the first line only when it starts with the XMLPartial.PI resource string and contains
     * the XMLEncoding one; otherwise uses preferences. Example: if the text after the key were =
     * "UTF-8"?>, trimming and dropping the first character leave "UTF-8"?>, the quote char is ",
     * and the value between quotes, UTF-8, is returned.
     */
    private String getEncoding(File inputXML) throws IOException {
        FileReader inputFileReader = null;
        LineNumberReader lineReader = null;
        String encoding = "";

        int tempPosition = 0;
        try {
            inputFileReader = new FileReader(inputXML);
            lineReader = new LineNumberReader(inputFileReader, 1024);
            String startLine = lineReader.readLine();

            if (startLine.startsWith(CallFlowResourceHandler.getString("XMLPartial.PI"))) {
                if (startLine.indexOf(CallFlowResourceHandler.getString("XMLEncoding")) != -1) {
                    tempPosition = startLine.indexOf(CallFlowResourceHandler.getString("XMLEncoding"))
                            + CallFlowResourceHandler.getString("XMLEncoding").length();
                    String encodingPart = startLine.substring(tempPosition, startLine.length()).trim();
                    encodingPart = encodingPart.substring(1, encodingPart.length()).trim();
                    char quoteType = encodingPart.charAt(0);
                    tempPosition = encodingPart.indexOf(quoteType) + 1;
                    encoding = encodingPart.substring(tempPosition, encodingPart.indexOf(quoteType, tempPosition)).trim();
                    encoding = encoding.trim();
                    // Any occurrence of GBK anywhere in the first line replaces the parsed name
                    // with gb2312.
                    if (startLine.indexOf("GBK") != -1)
                        encoding = "gb2312";
                } else {
                    encoding = getEncodingFromPreferences();
                }
            } else {
                encoding = getEncodingFromPreferences();
            }
            inputFileReader.close();
            lineReader.close();
        } catch (Exception e) {
            // On any failure, such as a first line with no quoted value, the readers are closed
            // and whatever encoding was set before the failure is returned.
            if (inputFileReader != null)
                inputFileReader.close();
            if (lineReader != null)
                lineReader.close();
            e.printStackTrace();
        }
        return encoding;
    }

    /**
     * Delegates to VoiceEncoding, so this class and GenerateIntermediateXMLFile read the same
     * preference.
     */
    private String getEncodingFromPreferences() {
        String encoding = VoiceEncoding.getEncodingFromPreferences();
        return encoding;
    }

}
