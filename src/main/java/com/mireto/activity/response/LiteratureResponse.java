/*
 * Builds literatureList from the "Literature" elements under the root. A start listener creates a
 * new item in the shared lItem field, child listeners set its ID and label, and the end listener
 * keeps the item only if its label has visible text.
 */
package com.mireto.activity.response;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.StartElementListener;

import com.mireto.activity.model.Literature;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class LiteratureResponse extends BaseXmlResponse {
	public ArrayList<Literature> literatureList = new ArrayList<Literature>();
	Literature lItem;
	int i = 1;
	Context context;

	public LiteratureResponse(Context context, String rootName) {
		super(rootName);
		this.context = context;
	}

	@Override
	public void parse() {
		Element literatureSvrList = rootElement.getChild("Literature");
		literatureSvrList.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				lItem = new Literature();
			}
		});

		literatureSvrList.setEndElementListener(new EndElementListener() {

			public void end() {
				// A missing label, or one made only of whitespace such as "  ", drops the item, so
				// the list never holds blank labels.
				if (lItem.label != null && lItem.label.trim().length() > 0) {
					literatureList.add(lItem);
					i++;
				}
			}
		});

		literatureSvrList.getChild("ID").setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				// There is no catch here, so a non-numeric ID makes Integer.parseInt throw
				// NumberFormatException out of the listener.
				lItem.literatureID = Integer.parseInt(body);
			}
		});

		literatureSvrList.getChild("Label").setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				lItem.label = body;
			}
		});
	}
}
