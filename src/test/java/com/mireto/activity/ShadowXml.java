/*
 * Stands in for android.util.Xml.parse(String, ContentHandler) under Robolectric. It builds a JDK
 * SAX reader, feeds it the string through a StringReader and sends every parse event to the
 * caller's handler.
 */
package com.mireto.activity;

import android.util.Xml;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

/**
 * Robolectric has no native Expat, which android.util.Xml.parse(String, ...) needs; the JDK's SAX
 * parser reads the text instead.
 */
@Implements(Xml.class)
public class ShadowXml {

    @Implementation
    public static void parse(String xml, ContentHandler contentHandler) throws SAXException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace awareness on, so the handler receives namespace URIs and local names in
            // its element callbacks.
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(contentHandler);
            reader.parse(new InputSource(new StringReader(xml)));
        } catch (SAXException e) {
            throw e;
        } catch (Exception e) {
            throw new SAXException(e);
        }
    }
}
