/*
 * Abstract base that owns an android.sax RootElement named in the constructor. Subclasses attach
 * element listeners in parse(), and getHandler exposes the ContentHandler that drives those
 * listeners during a SAX parse.
 */
package com.mireto.activity.response;

import android.sax.Element;
import android.sax.RootElement;

import org.xml.sax.ContentHandler;

public abstract class Response {
	
	protected Element element;
	protected RootElement root;
	
	protected Response(String rootName){
		this.root = new RootElement(rootName);
	}
	
	protected abstract void parse();
	
	/**
	 * Listeners attached after this handler is in use do not see elements that have already been
	 * parsed.
	 */
	public ContentHandler getHandler(){
		return root.getContentHandler();
	}
}
