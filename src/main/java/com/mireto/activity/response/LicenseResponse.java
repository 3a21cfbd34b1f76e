/*
 * Turns an XML reply into a list of License records, one per "Show" element under the root, using
 * android.sax listeners. parse() only registers the listeners, so it must run before the handler
 * is fed the XML. The start listener creates a fresh License in the shared licenseItem field, the
 * child text listeners fill it in, and the end listener appends it to licenseList. Because every
 * listener writes to that one field, the child listeners always update the License whose "Show" is
 * currently open.
 */
package com.mireto.activity.response;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.StartElementListener;

import com.mireto.activity.model.License;
import com.mireto.activity.util.AppLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.xml.sax.Attributes;

public class LicenseResponse extends BaseXmlResponse {

	/**
	 * The License being built for the currently open "Show"; the start listener replaces it each
	 * time a new "Show" opens.
	 */
	private License licenseItem;
	public ArrayList<License> licenseList = new ArrayList<License>();
	/**
	 * Both date children are read as year-month-day text through this one formatter.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	String username;

	public LicenseResponse(String rootName, String username) {
		super(rootName);
		this.username = username;
	}

	@Override
	public void parse() {

		Element show = rootElement.getChild("Show");

		show.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				licenseItem = new License();
				licenseItem.username = username;
				// The attribute is matched case-insensitively, so "true" or "TRUE" gives true,
				// while a missing attribute or any other text such as "yes" gives false.
				if (attributes.getValue("LROnly") != null && attributes.getValue("LROnly").equalsIgnoreCase("TRUE")) {
					licenseItem.lrOnly = true;
				} else {
					licenseItem.lrOnly = false;
				}
			}
		});

		show.setEndElementListener(new EndElementListener(){
			public void end() {
				// This runs each time a "Show" closes, so a reply with at least one "Show" leaves
				// responseMessage empty.
				responseMessage = "";
				licenseItem.isSelected = false;
				// Items are appended in document order, with no check for duplicate or empty keys.
				licenseList.add(licenseItem);
			}
		});

		show.getChild("LicenseKey").setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				licenseItem.key = body;
			}

		});

		show.getChild("ShowName").setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				licenseItem.name = body;
			}

		});
		show.getChild("ShowStatus").setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				licenseItem.licenseStatus = body;
			}

		});
		show.getChild("ShowStartDate").setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				try {

					licenseItem.startDate = dateFormat.parse(body);
				} catch (Exception ex) {
					AppLogger.error("Date parse :",ex);
				}

			}

		});
		show.getChild("ShowEndDate").setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				try {
					licenseItem.endDate = dateFormat.parse(body);
				} catch (Exception ex) {
					AppLogger.error("Date parse :",ex);
				}

			}

		});
		show.getChild("CompanyName").setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				licenseItem.company = body;
			}

		});
		show.getChild("TermialID").setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				licenseItem.terminalID = body;
			}

		});
		show.getChild("Seats").setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				licenseItem.availableSeats = body;
			}

		});
	}
}
