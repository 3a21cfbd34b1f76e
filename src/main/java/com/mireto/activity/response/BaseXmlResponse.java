package com.mireto.activity.response;

import android.sax.EndTextElementListener;
import android.sax.RootElement;

/**
 * Base of the XML replies. Every reply carries its status in ResponseType (OK or ERROR),
 * ResponseMessage (a code such as DUPE, or the value asked for) and ResponseDetail, right under
 * the root element. Subclasses that call super.parse() get these read as well.
 */
public class BaseXmlResponse extends Response {

	public String responseType;
	public String responseMessage;
	public String responseDetail;

	protected RootElement rootElement;

	public BaseXmlResponse(String rootName) {
		super(rootName);
		rootElement = root;
	}

	@Override
	public void parse() {
		rootElement.getChild("ResponseType").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				responseType = body;
			}
		});
		rootElement.getChild("ResponseMessage").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				responseMessage = body;
			}
		});
		rootElement.getChild("ResponseDetail").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				responseDetail = body;
			}
		});
	}
}
