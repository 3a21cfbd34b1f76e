/*
 * Sets isPurchased when any "QualInfo" element under the root has an "ID" whose text is "true",
 * ignoring case. It runs the base parse setup first.
 */
package com.mireto.activity.response;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.StartElementListener;

import org.xml.sax.Attributes;

public class QualifierPurchasedResponse extends BaseXmlResponse {

	public boolean isPurchased = false;

	public QualifierPurchasedResponse(String rootName) {
		super(rootName);
	}

	@Override
	public void parse() {
		super.parse();
		Element qualList = rootElement.getChild("QualInfo");
		qualList.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
			}
		});

		qualList.getChild("ID").setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				if (body != null && body.equalsIgnoreCase("true")) {
					// The flag only ever moves from false to true, so one matching element is
					// enough and later ones cannot clear it.
					isPurchased = true;
				}
			}
		});

	}
}
