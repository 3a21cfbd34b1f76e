/*
 * Builds an EmailNotification from the reply through SAX listeners. The element's start creates
 * the object, and each child's closing text fills one field: ID through Utility.parseInt and the
 * others as text. The status fields come from super.parse().
 */
package com.mireto.activity.response;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.StartElementListener;

import com.mireto.activity.model.EmailNotification;
import com.mireto.activity.util.Utility;

import org.xml.sax.Attributes;

/**
 * The EmailNotification element of an e-mail unlock request: where the code was sent and the URL
 * that takes it back. emailNotification stays null when the element is missing.
 */
public class EmailNotificationResponse extends BaseXmlResponse {

	public EmailNotification emailNotification;

	public EmailNotificationResponse(String rootName) {
		super(rootName);
	}

	@Override
	public void parse() {
		super.parse();
		Element item = rootElement.getChild("EmailNotification");
		item.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				// The child listeners belong to this element, so they fire only after this object
				// is made; a repeated EmailNotification element replaces the earlier one.
				emailNotification = new EmailNotification();
			}
		});
		item.getChild("ID").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				emailNotification.id = Utility.parseInt(body);
			}
		});
		item.getChild("OperationID").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				emailNotification.operationID = body;
			}
		});
		item.getChild("SendTo").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				emailNotification.sendTo = body;
			}
		});
		// The tag must be CallBackUrl exactly, with a capital B, because element names are matched
		// with their case.
		item.getChild("CallBackUrl").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				emailNotification.callbackUrl = body;
			}
		});
	}
}
