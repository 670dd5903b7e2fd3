/*
 * Parses an XML string into a DOM Document, building a new default parser on each call and turning
 * any failure into a printed stack trace and a null result.
 */
package com.google.android.gms.analytics;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public final class GoogleAnalytics {
	public static final class XmlParser {
		/**
		 * Returns null when the text is not well-formed XML.
		 */
		public static Document parseDocument(String content) {
			try {
				// Any Throwable is caught, so null content or a parser setup error also yields
				// null.
				return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(content)));
			} catch (Throwable e) {
				e.printStackTrace();
				return null;
			}
		}
	}
}
