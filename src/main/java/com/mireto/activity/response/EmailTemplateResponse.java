/*
 * Builds an EmailTemplate from the reply with SAX listeners: its start creates the object, and the
 * closing text of ID, Subject and Body sets serverID, subject and body. The status fields come
 * from super.parse().
 */
package com.mireto.activity.response;

import android.content.Context;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.StartElementListener;

import com.mireto.activity.model.EmailTemplate;
import com.mireto.activity.util.Utility;

import org.xml.sax.Attributes;

/**
 * The EmailTemplate element of the follow-up download; emailTemplate stays null when it is
 * missing. The body comes with its markup escaped.
 */
public class EmailTemplateResponse extends BaseXmlResponse {

	public EmailTemplate emailTemplate;
	Context context;

	public EmailTemplateResponse(Context context, String rootName) {
		super(rootName);
		this.context = context;
	}

	@Override
	public void parse() {
		super.parse();
		Element template = rootElement.getChild("EmailTemplate");
		template.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				emailTemplate = new EmailTemplate();
				// Body starts as empty text, so a template without a Body element gives "" rather
				// than null; subject has no such default.
				emailTemplate.body = "";
			}
		});
		template.getChild("ID").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				emailTemplate.serverID = Utility.parseInt(body);
			}
		});
		template.getChild("Subject").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				emailTemplate.subject = body;
			}
		});
		template.getChild("Body").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				// The element's full text replaces the empty default.
				emailTemplate.body = body;
			}
		});
	}
}
