/*
 * Registers SAX listeners on the root element that build an AccountInfo during parsing. The start
 * of AccountInfo creates the object, and the closing text of each child sets one field: two of
 * them through Utility.parseInt, two as flags and the rest as text. super.parse() adds the status
 * fields. The listeners act only when a document is later run through rootElement.
 */
package com.mireto.activity.response;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.StartElementListener;

import com.mireto.activity.model.AccountInfo;
import com.mireto.activity.util.Utility;

import org.xml.sax.Attributes;

/**
 * The AccountInfo element of the account download; accountInfo stays null when it is missing.
 */
public class AccountInfoResponse extends BaseXmlResponse {

	public AccountInfo accountInfo;

	public AccountInfoResponse(String rootName) {
		super(rootName);
	}

	@Override
	public void parse() {
		super.parse();
		Element info = rootElement.getChild("AccountInfo");
		info.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				// The child listeners sit on info's children, so they fire only inside an
				// AccountInfo, after this object exists; a second AccountInfo element would
				// replace the first.
				accountInfo = new AccountInfo();
			}
		});
		info.getChild("ShowCode").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				accountInfo.showCode = body;
			}
		});
		info.getChild("Company").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				accountInfo.company = body;
			}
		});
		info.getChild("Email").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				accountInfo.email = body;
			}
		});
		info.getChild("ServerID").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				accountInfo.serverID = Utility.parseInt(body);
			}
		});
		info.getChild("EventID").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				accountInfo.eventID = Utility.parseInt(body);
			}
		});
		info.getChild("ValidateScan").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				// True for "1" or for "true" in any case, such as "TRUE"; "0", "yes" or empty text
				// give false.
				accountInfo.validateScan = "1".equals(body) || "true".equalsIgnoreCase(body);
			}
		});
		info.getChild("HasBeacon").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				accountInfo.hasBeacon = "1".equals(body) || "true".equalsIgnoreCase(body);
			}
		});
		info.getChild("BeaconID").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				accountInfo.beaconID = body;
			}
		});
	}
}
