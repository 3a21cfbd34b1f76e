/*
 * Builds textLeadList from the "TextMessageList" elements under the root, one TextLead per
 * element. A start listener puts a new TextLead in the shared lead field, the child text listeners
 * set its id, names, phone and message, and the end listener appends it. parse() only registers
 * these listeners; the data arrives later while the XML is parsed.
 */
package com.mireto.activity.response;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.StartElementListener;

import com.mireto.activity.model.TextLead;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class MobileNumberResponse extends BaseXmlResponse {

	public MobileNumberResponse(String rootName) {
		super(rootName);
	}

	TextLead lead;
	public List<TextLead> textLeadList = new ArrayList<TextLead>();

	@Override
	public void parse() {
		Element textMessageList = rootElement.getChild("TextMessageList");
		textMessageList.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				lead = new TextLead();
			}
		});
		textMessageList.setEndElementListener(new EndElementListener() {
			public void end() {
				// Each element is appended with no filtering, so one with no children still adds a
				// TextLead whose fields stay at their defaults.
				textLeadList.add(lead);
			}
		});

		textMessageList.getChild("ID").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				try {
					lead.id = Integer.parseInt(body);
				} catch (Exception ex) {
					// An ID that is not a whole number, such as "12a" or an empty body, becomes 0
					// instead of stopping the parse.
					lead.id = 0;
				}
			}
		});
		textMessageList.getChild("FirstName").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				lead.firstName = body;
			}
		});
		textMessageList.getChild("LastName").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				lead.lastName = body;
			}
		});
		textMessageList.getChild("Phone").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				lead.phone = body;
			}
		});
		textMessageList.getChild("TextMessage").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				lead.textMessage = body;
			}
		});
	}
}
