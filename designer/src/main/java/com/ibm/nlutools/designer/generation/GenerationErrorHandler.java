package com.ibm.nlutools.designer.generation;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Error handler of the stylesheet and document parsing during code generation: warnings are
 * reported, errors stop the generation.
 */
public class GenerationErrorHandler implements ErrorHandler {

	/**
	 * Warnings are only printed to stderr, and parsing goes on.
	 */
	public void warning(SAXParseException exception) throws SAXException {
		System.err.println("Line " + exception.getLineNumber() + ": " + exception.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Rethrowing makes reader.parse fail, so recoverable errors stop generation like fatal ones.
	 */
	public void error(SAXParseException exception) throws SAXException {
		throw exception;
	}

	public void fatalError(SAXParseException exception) throws SAXException {
		throw exception;
	}
}
