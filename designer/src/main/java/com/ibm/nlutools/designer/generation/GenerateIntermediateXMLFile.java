/*
 * Writes an XML string into a workspace file, encoded with the toolkit's preferred encoding. It
 * creates the file if it is absent and replaces its contents otherwise. Failures are printed, not
 * rethrown.
 */
package com.ibm.nlutools.designer.generation;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

public class GenerateIntermediateXMLFile {
	
	public GenerateIntermediateXMLFile(IFile file, String xml){
		
		String xmlDocument = xml;
		
		try {
			if (!file.exists()) {
				// true forces the write even if the resource is out of sync with the file system,
				// and null means no progress monitor.
				file.create(
					new BufferedInputStream(new 
							ByteArrayInputStream(xmlDocument.getBytes(VoiceEncoding.getEncodingFromPreferences()))),
					true,
					null);
			} else {
				file.setContents(
						new BufferedInputStream(new 
								ByteArrayInputStream(xmlDocument.getBytes(VoiceEncoding.getEncodingFromPreferences()))),
						true,
						false,
						null);
			}
		} catch (CoreException ce) {
			ce.printStackTrace();
		} catch (UnsupportedEncodingException e){
			e.printStackTrace();
		}
	}
}
