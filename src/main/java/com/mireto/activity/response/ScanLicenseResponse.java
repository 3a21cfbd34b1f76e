/*
 * Reads one License from a "Show" element under the root, after the base parse setup, into the
 * public item field. Each "Show" start replaces item, so with several the last one wins and with
 * none item stays null. Child text listeners fill in the key, name, status, dates, company,
 * terminal, seats and lrOnly.
 */
package com.mireto.activity.response;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.StartElementListener;

import com.mireto.activity.model.License;

import java.text.SimpleDateFormat;

import org.xml.sax.Attributes;

public class ScanLicenseResponse extends BaseXmlResponse {

	public ScanLicenseResponse(String rootName, String username) {
		super(rootName);
		this.username = username;
	}

	public License item;
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	String username;

	@Override
	public void parse() {
		super.parse();
		Element show = rootElement.getChild("Show");

		show.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				item = new License();
				item.username = username;
				item.isSelected = false;
				// The message is cleared when a "Show" opens, so a reply with at least one "Show"
				// leaves responseMessage empty.
				responseMessage = "";
				// The LROnly attribute gives the first value. Any other text, or no attribute at
				// all, gives false.
				if (attributes.getValue("LROnly") != null && attributes.getValue("LROnly").equalsIgnoreCase("TRUE")) {
					item.lrOnly = true;
				} else {
					item.lrOnly = false;
				}
			}
		});

		show.getChild("LicenseKey").setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				item.key = body;
			}

		});

		show.getChild("ShowName").setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				item.name = body;
			}

		});
		show.getChild("ShowStatus").setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				item.licenseStatus = body;
			}

		});
		show.getChild("ShowStartDate").setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				try {
					// Date text that does not match year-month-day is ignored without logging, and
					// startDate keeps its previous value.
					item.startDate = dateFormat.parse(body);
				} catch (Exception ex) {
				}

			}

		});
		show.getChild("ShowEndDate").setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				try {
					item.endDate = dateFormat.parse(body);
				} catch (Exception ex) {
				}

			}

		});
		show.getChild("CompanyName").setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				item.company = body;
			}

		});
		show.getChild("TerminalID").setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				item.terminalID = body;
			}

		});
		show.getChild("LROnly").setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				// This child is read after the start listener, so when both are present the child
				// element's text overrides the attribute. For example, attribute "TRUE" with child
				// "false" ends as false.
				if (body != null && body.equalsIgnoreCase("TRUE")) {
					item.lrOnly = true;
				} else {
					item.lrOnly = false;
				}
			}

		});
		show.getChild("Seats").setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				item.availableSeats = body;
			}

		});
	}
}
