/*
 * Reads a single EmailNotification from the "PushNotification" element under the root, after
 * running the base class's own parse setup. Each "PushNotification" start replaces
 * emailNotification, so when there are several the last one wins. When there are none the field
 * stays null.
 */
package com.mireto.activity.response;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.StartElementListener;

import com.mireto.activity.model.EmailNotification;

import org.xml.sax.Attributes;

public class PushNotificationResponse extends BaseXmlResponse {

	public EmailNotification emailNotification;

	public PushNotificationResponse(String rootName) {
		super(rootName);
	}

	@Override
	public void parse() {
		// Runs the base class setup before adding this class's listeners.
		super.parse();
		Element emailNotificationItem = rootElement.getChild("PushNotification");
		emailNotificationItem.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				emailNotification = new EmailNotification();
			}
		});

		emailNotificationItem.getChild("ID").setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				try {
					emailNotification.id = Integer.parseInt(body);
				} catch (Exception ex) {
					// A non-numeric ID such as "abc" is stored as 0.
					emailNotification.id = 0;
				}
			}
		});

		emailNotificationItem.getChild("OperationID").setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				try {
					emailNotification.operationID = body;
				} catch (Exception ex) {
					emailNotification.operationID = "";
				}
			}
		});
	}
}
