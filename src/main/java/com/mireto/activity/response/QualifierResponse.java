/*
 * Builds qualifierList from the "Qualifier" elements under the root, with each one's nested
 * Answers/Answer elements gathered into its qAnswers collection. The start listener creates the
 * Qualifier in the shared qItem field and gives it an empty ORMLite foreign collection taken from
 * the Qualifier DAO through DBHelper. The Answer listeners build each QAnswer in the shared
 * qAnswer field and add it to the current qItem when the Answer closes. The end of a Qualifier
 * keeps it only if its text is non-blank, and stamps it with a running index and the license given
 * to the constructor.
 */
package com.mireto.activity.response;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.StartElementListener;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.mireto.activity.db.DBHelper;
import com.mireto.activity.db.dao.QualifierDao;
import com.mireto.activity.model.QAnswer;
import com.mireto.activity.model.Qualifier;
import com.mireto.activity.util.Utility;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class QualifierResponse extends BaseXmlResponse {

	public ArrayList<Qualifier> qualifierList = new ArrayList<Qualifier>();
	Qualifier qItem;
	QAnswer qAnswer;
	/**
	 * Numbers only the qualifiers that are kept, starting at 1.
	 */
	int i = 1;
	String license;
	Context context;

	public QualifierResponse(Context context, String rootName, String license) {
		super(rootName);
		this.license = license;
		this.context = context;
	}

	@Override
	public void parse() {
		Element qualifierSvrList = rootElement.getChild("Qualifier");
		// The answer path is Qualifier/Answers/Answer; an Answer placed anywhere else does not
		// trigger these listeners.
		Element ansList = qualifierSvrList.getChild("Answers");
		Element answer = ansList.getChild("Answer");

		qualifierSvrList.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				qItem = new Qualifier();
				try {
					// If the helper or DAO lookup throws, the stack trace is printed and qAnswers
					// keeps the value the Qualifier was created with.
					DBHelper dbHelper = OpenHelperManager.getHelper(context, DBHelper.class);
					QualifierDao qDao = dbHelper.getDao(Qualifier.class);
					qItem.qAnswers = qDao.getEmptyForeignCollection("qualifier_answers");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		qualifierSvrList.setEndElementListener(new EndElementListener() {

			public void end() {
				// Only qualifiers with visible text are kept. For example, texts "A", "  ", "B"
				// give "A" index 1 and "B" index 2, and the blank one is dropped.
				if (qItem.text != null && qItem.text.trim().length() > 0) {
					qItem.index = i;
					qItem.license = license;
					qualifierList.add(qItem);
					i++;
				}
			}
		});

		qualifierSvrList.getChild("Number").setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				qItem.number = body;
			}
		});

		qualifierSvrList.getChild("Required").setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				// Required is stored as an integer through Utility.parseInt, not as a boolean.
				qItem.isRequired = Utility.parseInt(body);

			}
		});

		qualifierSvrList.getChild("Type").setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				qItem.type = Utility.parseInt(body);
			}
		});

		qualifierSvrList.getChild("Text").setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				qItem.text = body;
			}
		});

		answer.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				qAnswer = new QAnswer();
			}
		});

		answer.getChild("Text").setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				qAnswer.text = body;
			}
		});

		answer.getChild("SortOrder").setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				try {
					// If the conversion throws, the error is swallowed and sortOrder keeps its
					// previous value.
					qAnswer.sortOrder = Utility.parseInt(body);
				} catch (Exception e) {
				}
			}
		});

		answer.getChild("MultiSelectxt").setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				try {
					qAnswer.multiSelect = Utility.parseInt(body);
				} catch (Exception ex) {
				}
			}
		});

		answer.setEndElementListener(new EndElementListener() {
			public void end() {
				// Answers are added in document order to whichever Qualifier is open. This also
				// happens for a Qualifier that is later dropped for blank text.
				qItem.qAnswers.add(qAnswer);
			}
		});

	}
}
