/*
 * Turns an XML response made of Registrant records into a list of Lead objects by registering
 * android.sax listeners on the root element passed down from the base class. parse() only wires
 * the listeners, and nothing is read until the XML is pushed through that element tree. While
 * parsing runs, every listener writes into the one shared lead field. The start of a Registrant
 * creates a new Lead, the child text listeners fill its fields, and the end of the Registrant
 * appends it to leads. Text inside the nested Qualifiers element can replace some registrant
 * values, add numbered qualifiers, and set notes, rating, timestamps and other scan data.
 */
package com.mireto.activity.response;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.StartElementListener;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.mireto.activity.db.DBHelper;
import com.mireto.activity.db.dao.LeadDao;
import com.mireto.activity.model.Lead;
import com.mireto.activity.model.LeadQualifier;
import com.mireto.activity.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Holds the parse state: the Lead now being built and the list of finished leads. One instance
 * should parse one stream at a time, because all listeners share the lead field and the date
 * formatter.
 */
public class LeadResponse extends BaseXmlResponse {

	/**
	 * Used only to look up the ORMLite database helper, so each new Lead can be given empty
	 * foreign collections.
	 */
	Context context;
	/**
	 * Parses timestamps written as year-month-day, then hours, minutes, seconds and milliseconds.
	 * ModifiedTS and ScanTS_UTC share this one SimpleDateFormat instance. A value in any other
	 * layout makes parse throw, and that timestamp is skipped.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	/**
	 * Collects one Lead for each closed Registrant element, in document order. The list is created
	 * once in the constructor, so calling parse() again and parsing a second stream appends to the
	 * same list.
	 */
	public ArrayList<Lead> leads;
	/**
	 * The Lead for the Registrant element now open. It is replaced at each Registrant start, and
	 * every text listener below writes into it.
	 */
	Lead lead;

	/**
	 * The root name goes to the base class. The Context is kept for database access while parsing.
	 */
	public LeadResponse(Context context, String rootName) {
		super(rootName);
		leads = new ArrayList<Lead>();

		this.context = context;

	}

	/**
	 * super.parse() must run first, because it supplies rootElement, and every element path here
	 * hangs from it. After this method returns, only the listeners are in place; the lead fields
	 * change while the XML is parsed.
	 */
	public void parse() {
		super.parse();
		// android.sax matches exact paths. These listeners fire only for Registrant elements that
		// are direct children of the root, and qualifierElement matches only
		// root/Registrant/Qualifiers. An Email inside Qualifiers therefore never triggers the
		// registrant's Email listener, and the reverse is also true.
		Element registrantElement = rootElement.getChild("Registrant");
		Element qualifierElement = registrantElement.getChild("Qualifiers");

		// Runs when a Registrant element opens, before any of its children. It gives each record a
		// new Lead, so values from one registrant cannot leak into the next.
		registrantElement.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				lead = new Lead();

				// Attaches an empty ORMLite foreign collection for the lead_qualifiers field, so
				// Qual_n listeners can add to lead.qualifiers before the lead is stored. If the
				// lookup throws, the stack trace is printed and parsing goes on.
				try {
					LeadDao leadDao = OpenHelperManager
							.getHelper(context, DBHelper.class).getDao(
									Lead.class);
					lead.qualifiers = leadDao
							.getEmptyForeignCollection("lead_qualifiers");
				} catch (Exception e) {
					e.printStackTrace();
				}

				// A separate try block for the attachments collection, so a failure in the
				// qualifiers lookup above does not stop this one from being set, and the reverse
				// is also true.
				try {
					LeadDao leadDao = OpenHelperManager.getHelper(context,
							DBHelper.class).getDao(Lead.class);
					lead.attachments = leadDao
							.getEmptyForeignCollection("lead_attachments");
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		});

		// Each direct child of Registrant copies its whole text body into the matching Lead field
		// with no check. An element with no text stores an empty string. A child that does not
		// appear leaves the field as the new Lead had it.
		registrantElement.getChild("FirstName").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						lead.firstName = body;
					}

				});

		registrantElement.getChild("LastName").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						lead.lastName = body;
					}

				});

		registrantElement.getChild("Company").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						lead.company = body;
					}

				});

		registrantElement.getChild("Badge").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						lead.badge = body;
					}

				});

		registrantElement.getChild("Email").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						lead.email = body;
					}

				});

		registrantElement.getChild("Phone").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						lead.phone = body;
					}

				});

		// The XML names Street and Street2 map to the Lead fields street1 and street2.
		registrantElement.getChild("Street").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						lead.street1 = body;
					}

				});

		registrantElement.getChild("Street2").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						lead.street2 = body;
					}

				});

		registrantElement.getChild("City").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						lead.city = body;
					}

				});

		registrantElement.getChild("State").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						lead.state = body;
					}

				});

		// The XML element is Zipcode, and it is stored in zipCode.
		registrantElement.getChild("Zipcode").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						lead.zipCode = body;
					}

				});

		registrantElement.getChild("Country").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						lead.country = body;
					}

				});

		registrantElement.getChild("Title").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						lead.title = body;
					}

				});

		registrantElement.getChild("ShowCode").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						lead.showCode = body;
					}

				});

		// The registrant's ScanKey can later be replaced by the key element inside Qualifiers,
		// whichever of the two closes last.
		registrantElement.getChild("ScanKey").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						lead.scanKey = body;
					}

				});

		// Valid values inside Qualifiers override the registrant's name, company and badge
		qualifierElement.getChild("FirstName").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						// The override depends on document order. Each end listener fires as its
						// element closes, and the last write wins. So a qualifier value replaces
						// the registrant value only if Qualifiers comes after that field in the
						// XML. A body that fails Utility.isValid leaves the earlier value in
						// place.
						if (Utility.isValid(body)) {
							lead.firstName = body;
						}

					}

				});

		qualifierElement.getChild("LastName").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						// The same conditional override as FirstName, applied to the last name.
						if (Utility.isValid(body)) {
							lead.lastName = body;
						}

					}

				});

		qualifierElement.getChild("Company").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						// The same conditional override, applied to the company.
						if (Utility.isValid(body)) {
							lead.company = body;
						}

					}

				});

		qualifierElement.getChild("LROnlyBadge").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						// LROnlyBadge wins over the other badge sources when it passes
						// Utility.isValid. It also blocks the Qualifiers Badge below, because that
						// one only writes into an empty badge.
						if (Utility.isValid(body)) {
							lead.badge = body;
						}

					}

				});

		qualifierElement.getChild("Badge").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						// The Qualifiers Badge only fills a badge that is still empty. For
						// example, with a registrant Badge of "" and a qualifier Badge of "B7",
						// the badge becomes "B7". If LROnlyBadge "L1" or a non-empty registrant
						// Badge was already stored, the qualifier Badge is dropped.
						if (Utility.isValid(body) && lead.badge.isEmpty()) {
							lead.badge = body;
						}

					}

				});

		// Contact and address fields inside Qualifiers are ignored
		qualifierElement.getChild("Email").setEndTextElementListener(
				new EndTextElementListener() {

					// These listeners on Qualifiers children do nothing. Registering them binds no
					// registrant listener to these paths, so the registrant's contact, address,
					// title, show code and scan key values stay as the Registrant children set
					// them.
					@Override
					public void end(String body) {

					}

				});

		qualifierElement.getChild("Phone").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {

					}

				});

		qualifierElement.getChild("Street").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
					}

				});

		qualifierElement.getChild("Street2").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
					}

				});

		qualifierElement.getChild("City").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
					}

				});

		qualifierElement.getChild("State").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
					}

				});

		qualifierElement.getChild("Zipcode").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
					}

				});

		qualifierElement.getChild("Country").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
					}

				});

		qualifierElement.getChild("Title").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
					}

				});

		qualifierElement.getChild("ShowCode").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
					}

				});

		// The ScanKey inside Qualifiers is discarded. The lowercase key element below is the one
		// that replaces the scan key.
		qualifierElement.getChild("ScanKey").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
					}

				});

		qualifierElement.getChild("key").setEndTextElementListener(
				new EndTextElementListener() {

					// Overwrites scanKey with no validity check, so an empty key element clears
					// the value the registrant's ScanKey stored.
					@Override
					public void end(String body) {
						lead.scanKey = body;
					}

				});

		qualifierElement.getChild("Notes").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						// Notes are stored as given, including an empty string.
						lead.notes = body;
					}

				});

		qualifierElement.getChild("ModifiedTS").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						// ModifiedTS becomes scannedLocalTime through the shared formatter. If the
						// text does not parse, the exception is printed and any earlier value
						// stays.
						try {
							lead.scannedLocalTime = dateFormat.parse(body);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				});

		// Qual_1 through Qual_40 each add one LeadQualifier when the body has text. The number is
		// both the first argument and the index inside the label. For example, a body of "Yes" in
		// Qual_3 adds LeadQualifier(3, "Qual[3]", "Yes"). An empty element adds nothing, so the
		// collection holds only answered qualifiers, in the order they close.
		qualifierElement.getChild("Qual_1").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						// Skipping empty bodies means a blank QualN tag never creates a row with
						// an empty value.
						if (body != null && body.length() > 0) {
							// Relies on lead.qualifiers having been set by the Registrant start
							// listener, because the add goes straight into that collection.
							lead.qualifiers.add(new LeadQualifier(1, "Qual[1]",
									body));
						}
					}

				});
		qualifierElement.getChild("Qual_2").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						if (body != null && body.length() > 0) {
							lead.qualifiers.add(new LeadQualifier(2, "Qual[2]",
									body));
						}
					}

				});
		qualifierElement.getChild("Qual_3").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						if (body != null && body.length() > 0) {
							lead.qualifiers.add(new LeadQualifier(3, "Qual[3]",
									body));
						}
					}

				});
		qualifierElement.getChild("Qual_4").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						if (body != null && body.length() > 0) {
							lead.qualifiers.add(new LeadQualifier(4, "Qual[4]",
									body));
						}
					}

				});
		qualifierElement.getChild("Qual_5").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						if (body != null && body.length() > 0) {
							lead.qualifiers.add(new LeadQualifier(5, "Qual[5]",
									body));
						}
					}

				});
		qualifierElement.getChild("Qual_6").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						if (body != null && body.length() > 0) {
							lead.qualifiers.add(new LeadQualifier(6, "Qual[6]",
									body));
						}
					}

				});
		qualifierElement.getChild("Qual_7").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						if (body != null && body.length() > 0) {
							lead.qualifiers.add(new LeadQualifier(7, "Qual[7]",
									body));
						}
					}

				});
		qualifierElement.getChild("Qual_8").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						if (body != null && body.length() > 0) {
							lead.qualifiers.add(new LeadQualifier(8, "Qual[8]",
									body));
						}
					}

				});
		qualifierElement.getChild("Qual_9").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						if (body != null && body.length() > 0) {
							lead.qualifiers.add(new LeadQualifier(9, "Qual[9]",
									body));
						}
					}

				});
		// From Qual_10 on, the label carries two digits, such as "Qual[10]", and the pattern is
		// otherwise unchanged.
		qualifierElement.getChild("Qual_10").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						if (body != null && body.length() > 0) {
							lead.qualifiers.add(new LeadQualifier(10,
									"Qual[10]", body));
						}
					}

				});
		qualifierElement.getChild("Qual_11").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						if (body != null && body.length() > 0) {
							lead.qualifiers.add(new LeadQualifier(11,
									"Qual[11]", body));
						}
					}

				});
		qualifierElement.getChild("Qual_12").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						if (body != null && body.length() > 0) {
							lead.qualifiers.add(new LeadQualifier(12,
									"Qual[12]", body));
						}
					}

				});
		qualifierElement.getChild("Qual_13").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						if (body != null && body.length() > 0) {
							lead.qualifiers.add(new LeadQualifier(13,
									"Qual[13]", body));
						}
					}

				});
		qualifierElement.getChild("Qual_14").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						if (body != null && body.length() > 0) {
							lead.qualifiers.add(new LeadQualifier(14,
									"Qual[14]", body));
						}
					}

				});
		qualifierElement.getChild("Qual_15").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						if (body != null && body.length() > 0) {
							lead.qualifiers.add(new LeadQualifier(15,
									"Qual[15]", body));
						}
					}

				});
		qualifierElement.getChild("Qual_16").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						if (body != null && body.length() > 0) {
							lead.qualifiers.add(new LeadQualifier(16,
									"Qual[16]", body));
						}
					}

				});
		qualifierElement.getChild("Qual_17").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						if (body != null && body.length() > 0) {
							lead.qualifiers.add(new LeadQualifier(17,
									"Qual[17]", body));
						}
					}

				});
		qualifierElement.getChild("Qual_18").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						if (body != null && body.length() > 0) {
							lead.qualifiers.add(new LeadQualifier(18,
									"Qual[18]", body));
						}
					}

				});
		qualifierElement.getChild("Qual_19").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						if (body != null && body.length() > 0) {
							lead.qualifiers.add(new LeadQualifier(19,
									"Qual[19]", body));
						}
					}

				});
		qualifierElement.getChild("Qual_20").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						if (body != null && body.length() > 0) {
							lead.qualifiers.add(new LeadQualifier(20,
									"Qual[20]", body));
						}
					}

				});
		qualifierElement.getChild("Qual_21").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						if (body != null && body.length() > 0) {
							lead.qualifiers.add(new LeadQualifier(21,
									"Qual[21]", body));
						}
					}

				});
		qualifierElement.getChild("Qual_22").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						if (body != null && body.length() > 0) {
							lead.qualifiers.add(new LeadQualifier(22,
									"Qual[22]", body));
						}
					}

				});
		qualifierElement.getChild("Qual_23").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						if (body != null && body.length() > 0) {
							lead.qualifiers.add(new LeadQualifier(23,
									"Qual[23]", body));
						}
					}

				});
		qualifierElement.getChild("Qual_24").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						if (body != null && body.length() > 0) {
							lead.qualifiers.add(new LeadQualifier(24,
									"Qual[24]", body));
						}
					}

				});
		qualifierElement.getChild("Qual_25").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						if (body != null && body.length() > 0) {
							lead.qualifiers.add(new LeadQualifier(25,
									"Qual[25]", body));
						}
					}

				});
		qualifierElement.getChild("Qual_26").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						if (body != null && body.length() > 0) {
							lead.qualifiers.add(new LeadQualifier(26,
									"Qual[26]", body));
						}
					}

				});
		qualifierElement.getChild("Qual_27").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						if (body != null && body.length() > 0) {
							lead.qualifiers.add(new LeadQualifier(27,
									"Qual[27]", body));
						}
					}

				});
		qualifierElement.getChild("Qual_28").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						if (body != null && body.length() > 0) {
							lead.qualifiers.add(new LeadQualifier(28,
									"Qual[28]", body));
						}
					}

				});
		qualifierElement.getChild("Qual_29").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						if (body != null && body.length() > 0) {
							lead.qualifiers.add(new LeadQualifier(29,
									"Qual[29]", body));
						}
					}

				});
		qualifierElement.getChild("Qual_30").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						if (body != null && body.length() > 0) {
							lead.qualifiers.add(new LeadQualifier(30,
									"Qual[30]", body));
						}
					}

				});
		qualifierElement.getChild("Qual_31").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						if (body != null && body.length() > 0) {
							lead.qualifiers.add(new LeadQualifier(31,
									"Qual[31]", body));
						}
					}

				});
		qualifierElement.getChild("Qual_32").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						if (body != null && body.length() > 0) {
							lead.qualifiers.add(new LeadQualifier(32,
									"Qual[32]", body));
						}
					}

				});
		qualifierElement.getChild("Qual_33").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						if (body != null && body.length() > 0) {
							lead.qualifiers.add(new LeadQualifier(33,
									"Qual[33]", body));
						}
					}

				});
		qualifierElement.getChild("Qual_34").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						if (body != null && body.length() > 0) {
							lead.qualifiers.add(new LeadQualifier(34,
									"Qual[34]", body));
						}
					}

				});
		qualifierElement.getChild("Qual_35").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						if (body != null && body.length() > 0) {
							lead.qualifiers.add(new LeadQualifier(35,
									"Qual[35]", body));
						}
					}

				});
		qualifierElement.getChild("Qual_36").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						if (body != null && body.length() > 0) {
							lead.qualifiers.add(new LeadQualifier(36,
									"Qual[36]", body));
						}
					}

				});
		qualifierElement.getChild("Qual_37").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						if (body != null && body.length() > 0) {
							lead.qualifiers.add(new LeadQualifier(37,
									"Qual[37]", body));
						}
					}

				});
		qualifierElement.getChild("Qual_38").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						if (body != null && body.length() > 0) {
							lead.qualifiers.add(new LeadQualifier(38,
									"Qual[38]", body));
						}
					}

				});
		qualifierElement.getChild("Qual_39").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						if (body != null && body.length() > 0) {
							lead.qualifiers.add(new LeadQualifier(39,
									"Qual[39]", body));
						}
					}

				});
		// Qual_40 is the highest qualifier index handled. A tag such as Qual_41 has no listener
		// and is ignored.
		qualifierElement.getChild("Qual_40").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						if (body != null && body.length() > 0) {
							lead.qualifiers.add(new LeadQualifier(40,
									"Qual[40]", body));
						}
					}

				});
		qualifierElement.getChild("Lead_Rating").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						// The rating text is converted by Utility.parseInt, so whatever that
						// helper returns for empty or non-numeric text is what gets stored.
						lead.rating = Utility.parseInt(body);
					}

				});
		qualifierElement.getChild("EmailSent").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						// The flag records only whether EmailSent has any text. "0" or "false"
						// would still set it to true, and only an empty element sets it to false.
						// If the element is absent, the flag keeps its earlier value.
						if (body != null && body.length() > 0)
							lead.isEmailSent = true;
						else
							lead.isEmailSent = false;
					}

				});
		qualifierElement.getChild("ImageName").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						// The image name is stored as plain text, with no check that a matching
						// file exists.
						lead.imageName = body;
					}

				});
		qualifierElement.getChild("ScanTS_UTC").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						// ScanTS_UTC uses the same pattern as ModifiedTS. The formatter adds no
						// zone handling of its own, so the text is read in the formatter's time
						// zone and stored in scanUTC.
						try {
							lead.scanUTC = dateFormat.parse(body);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
		qualifierElement.getChild("LiteratureLinks")
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						try {
							// The LiteratureLinks text is kept as one raw string in
							// selectedLiteratures, with no splitting into separate links.
							lead.selectedLiteratures = body;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
		// Runs when the Registrant closes, after every child and Qualifiers listener for that
		// record has fired. So the lead it adds is complete.
		registrantElement.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {

				// Every lead built from this response is marked as online before it joins the
				// list.
				lead.isOnline = true;
				// The lead is added even if a date, rating or collection lookup above failed, so a
				// record with a bad field is kept with that field unset rather than dropped.
				leads.add(lead);

			}

		});
	}
}
