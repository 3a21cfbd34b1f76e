/*
 * Builds the vips list from the "VipList" elements under the root, after the base parse setup. A
 * start listener creates a VIP in the shared vip field, child listeners set its server ID, names,
 * email, validation code and message, and the end listener appends it. Numeric fields fall back to
 * 0 when their text is not an integer.
 */
package com.mireto.activity.response;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.StartElementListener;

import com.mireto.activity.model.VIP;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class VIPResponse extends BaseXmlResponse {

	VIP vip;
	public ArrayList<VIP> vips = new ArrayList<VIP>();
	Context context;

	public VIPResponse(Context context, String rootName) {
		super(rootName);
		this.context = context;
	}

	@Override
	public void parse() {
		super.parse();
		Element vipList = rootElement.getChild("VipList");
		vipList.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				vip = new VIP();
			}
		});
		vipList.getChild("ID").setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				try {
					// For example, "42" stores 42, while an empty or non-numeric ID stores 0.
					vip.serverID = Integer.parseInt(body);
				} catch (Exception ex) {
					vip.serverID = 0;
				}
			}
		});
		vipList.getChild("FirstName").setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				vip.firstName = body;
			}
		});
		vipList.getChild("LastName").setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				vip.lastName = body;
			}
		});
		vipList.getChild("Email").setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				vip.email = body;
			}
		});
		vipList.getChild("Validation").setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				try {
					// Validation is parsed the same way, so any text that is not an integer
					// becomes 0.
					vip.validation = Integer.parseInt(body);
				} catch (Exception ex) {
					vip.validation = 0;
				}
			}
		});
		vipList.getChild("Message").setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				vip.message = body;
			}
		});

		vipList.setEndElementListener(new EndElementListener() {
			public void end() {
				// Each "VipList" element is appended with no filtering, so entries with missing
				// children keep their default field values.
				vips.add(vip);
			}
		});
	}
}
