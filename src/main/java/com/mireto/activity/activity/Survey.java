/*
 * Shows the qualifiers of one lead, loaded for the locked license, in a pager and writes the
 * user's answers back to that lead. When the first qualifier has type 0, the whole list is one
 * Qualifier_ page of yes/no flags. Otherwise each qualifier gets its own Survey_ page with
 * selectable answers. init restores earlier answers into the Qualifier and QAnswer objects, and
 * the fragments work on those same objects. done_btn reads them back, checks required questions,
 * stores the entries, logs them and returns the lead as the activity result. While a
 * required-question error is shown, paging and Done stay disabled until onErrorViewClose.
 */
package com.mireto.activity.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.viewpagerindicator.CirclePageIndicator;
import com.mireto.activity.R;
import com.mireto.activity.comp.CustomViewPager;
import com.mireto.activity.db.LeadDB;
import com.mireto.activity.db.LogsDB;
import com.mireto.activity.db.QualifierDB;
import com.mireto.activity.fragment.Qualifier_;
import com.mireto.activity.listeners.OnSurveyErrorListener;
import com.mireto.activity.model.Lead;
import com.mireto.activity.model.LeadQualifier;
import com.mireto.activity.model.Logs;
import com.mireto.activity.model.QAnswer;
import com.mireto.activity.model.Qualifier;
import com.mireto.activity.util.AppLogger;
import com.mireto.activity.util.CPref_;
import com.mireto.activity.util.LogWriter;
import com.mireto.activity.util.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Survey extends Base implements OnSurveyErrorListener {
	Integer id;
	CustomViewPager pager;
	QualifierDB qualifierDB;
	LeadDB leadDB;
    LogsDB logsDB;
    QualifierAdapter adapter;
    CPref_ pref;
    TextView titleTextVW;
    TextView subTitleText;
    TextView badge_tw;
    TextView name_tw;
    CirclePageIndicator circleIndicator;
    Button done_btn;
	List<Qualifier> qualifiers;
	/**
	 * Value returned by getCount: 1 in single-qualifier mode, otherwise the number of qualifiers.
	 */
	int pageSize = 1;
	Lead lead;
    /**
     * Required-questions text shared by saveSurvey, getItemPosition and onErrorViewClose; null
     * means no error is shown.
     */
    private String errorMsg;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	/**
	 * Filled once by the QualifierAdapter constructor, so its indices match pager positions.
	 */
	List<Fragment> fragList = new ArrayList<>();
	/**
	 * Needs views bound, id injected and the DB fields set first. It sizes the window to the
	 * screen minus 20dp in each dimension.
	 */
	void init(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		Window window = getWindow();
		params.copyFrom(window.getAttributes());
		params.width = dm.widthPixels-Utility.dpToPixel(this, 20);
		params.height = dm.heightPixels-Utility.dpToPixel(this, 20);
		window.setAttributes(params);
	    lead = leadDB.fromId(id);
		badge_tw.setText(lead.badge);
	    name_tw.setText(lead.getName());
		qualifiers = qualifierDB.find(pref.lockedLicense().get());
		for(Qualifier q : qualifiers){
			for(QAnswer ans : q.qAnswers){
				// Every answer starts with its own text as customText, so only a matched
				// "::other::" answer later holds different text.
				ans.customText = ans.text;
			}
		}
		pageSize = qualifiers.size();
		// The adapter constructor builds the fragments from qualifiers and lead, so both must be
		// loaded before this line.
		adapter = new QualifierAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		// The mode comes from the first qualifier's type alone; done_btn and the adapter make the
		// same test.
		if(qualifiers.get(0).type==0){
			fillSingleQualifier();
			pageSize =1;
		}else{
			fillSelectedQualifier();
			pageSize = qualifiers.size();
			circleIndicator.setVisibility(View.VISIBLE);
			circleIndicator.setViewPager(pager);
		// The swipe tutorial appears once, because the preference is cleared right after it is
		// shown.
		if(pref.isShowSuveryTutorial().get()) {
			showSwipeTutorial(getString(R.string.slide_left_right));
			pref.edit().isShowSuveryTutorial().put(false).apply();
		}
		}
		pager.setCurrentItem(0);
		adapter.notifyDataSetChanged();
	}
	/**
	 * lq.index is a 1-based position in qualifiers. An answer is selected when its text occurs
	 * inside the stored string, so stored "Red|Blue" selects the answers "Red" and "Blue".
	 */
	private void fillSelectedQualifier(){
		try {
			if(lead.qualifiers.size()>0){
				for(LeadQualifier lq: lead.qualifiers){
					Qualifier foundQ = qualifiers.get(lq.index - 1);
					for(QAnswer ans:foundQ.qAnswers){
						if(lq.text.indexOf(ans.text)>-1){
							ans.isSelected = true;
						}
					}
					// values not matching any answer are put into the first "::other::" answer
					String[] parts = lq.text.split("\\|");
					// Example: stored "Red|Teal" with answers Red, Blue and ::other:: leaves
					// "Teal" matching no answer text, so the other answer is selected with
					// customText "Teal".
					if(parts.length>1){
						for(String str:parts){
							boolean foundOption = false;
							for(QAnswer ans:foundQ.qAnswers){
								if(ans.text.indexOf(str)>-1){
									foundOption = true;
								}
							}
							if(!foundOption){
								for(QAnswer ans:foundQ.qAnswers){
									if(ans.text.indexOf("::other::")>-1){
										ans.isSelected = true;
										ans.customText = str;
										break;
									}
								}
							}
						}
					}else{
						boolean foundOption = false;
						for(QAnswer ans:foundQ.qAnswers){
							if(ans.text.indexOf(parts[0])>-1){
								foundOption = true;
							}
						}
						if(!foundOption){
							for(QAnswer ans:foundQ.qAnswers){
								if(ans.text.indexOf("::other::")>-1){
									ans.isSelected = true;
									ans.customText = parts[0];
									break;
								}
							}
						}
					}
				}
			}
		}catch (Exception e){
			AppLogger.error("Error occurred while filling qualifier", e);
		}
	}
	/**
	 * A stored "Y", in any case, selects the qualifier at index-1; any other text clears it.
	 */
	private void fillSingleQualifier(){
		try{
			if(lead.qualifiers!=null && lead.qualifiers.size()>0) {
				for(LeadQualifier lq: lead.qualifiers){
					Qualifier foundQ = qualifiers.get(lq.index-1);
					if(lq.text.equalsIgnoreCase("Y")){
						foundQ.isSelected = true;
					}else{
						foundQ.isSelected = false;
					}
				}
			}
		}catch (Exception e){
			AppLogger.error("Error occurred while filling single qualifier", e);
		}
	}

	void done_btn(){
		if(qualifiers.size()>0 && qualifiers.get(0).type == 0) {
			saveSingleQualifier();
		}else{
			saveSurvey();
		}
	}
	/**
	 * index is the position in qualifiers; entries are stored 1-based, so the third qualifier
	 * becomes index 3 with the label "Qual[3]".
	 */
	private void saveSurvey() {
		int index = 0;
		try{
			ArrayList<LeadQualifier> result = new ArrayList<LeadQualifier>();
			ArrayList<String> errorList = new ArrayList<String>();
			for(Qualifier q:qualifiers){
				if(q.type == 1){
					// Whether a question is multi-select is read from its first answer only.
					if(q.qAnswers!=null && q.qAnswers.size()>0 && q.qAnswers.iterator().next().multiSelect==1){
						String str = "";
						for(QAnswer ans:q.qAnswers){
							if(ans.isSelected){
								if(str.length()>0){
									// Selected answers are joined with "|", for example
									// "Red|Teal", which is the form fillSelectedQualifier splits.
									str += "|"+ans.customText;
								}else{
									str += ans.customText;
								}
							}
						}
						if(str.length()>0){
							result.add(new LeadQualifier(index+1, "Qual["+(index+1)+"]", str));
						}else{
							if(str.length()==0 && q.isRequired == 1){
								errorList.add(q.text);
							}
							// An empty entry is written only when the lead already stored one at
							// this index; otherwise the unanswered question is left out.
							if(isExists(lead.qualifiers, index+1)) {
								result.add(new LeadQualifier(index + 1, "Qual[" + (index + 1) + "]", str));
							}
						}
					}else{
						// Each selected answer adds its own entry. If the question is required and
						// nothing is selected, the question text goes to errorList once.
						boolean isFound = false;
						ArrayList<String> orQuesList = new ArrayList<String>();
						for(QAnswer ans:q.qAnswers){
							if(ans.isSelected){
								result.add(new LeadQualifier(index+1, "Qual["+(index+1)+"]", ans.customText));
								isFound = true;
							} else if(!ans.isSelected && q.isRequired == 1){
								orQuesList.add(q.text);
							}
						}
						if(!isFound && orQuesList.size()>0){
							errorList.add(orQuesList.get(0));
						}
					}
				}
				index++;
			}
			errorMsg = null;
			if(errorList.size()>0){
				// The message is shown only when the current page is a Survey_ fragment. In every
				// error case the method returns before saving.
				if (adapter.getItem(pager.getCurrentItem()) instanceof com.mireto.activity.fragment.Survey_){
					com.mireto.activity.fragment.Survey survey = ((com.mireto.activity.fragment.Survey) fragList.get(pager.getCurrentItem()));
					StringBuilder sb = new StringBuilder();
					sb.append("The following questions are required.");
					sb.append("\n");
					for (String str : errorList) {
						sb.append(" - ");
						sb.append(str);
						sb.append("\n");
					}
					errorMsg = sb.toString();
					if(survey!=null) {
						pager.setPagingEnabled(false);
						done_btn.setEnabled(false);
						survey.setErrorMessage(errorMsg);
						// getItemPosition pushes the listener and errorMsg into the fragment, and
						// because it returns POSITION_NONE the next call makes the pager refresh.
						adapter.getItemPosition(survey);
						adapter.notifyDataSetChanged();
					}
				}
				return;
			}
			// All stored entries are replaced by result, so an entry missing from result is
			// removed from the lead.
			lead.qualifiers.clear();
			lead.qualifiers.updateAll();
			for(LeadQualifier lq: result){
				lead.qualifiers.add(lq);
			}
			leadDB.update(lead);
			log();
			// The updated lead goes back to the caller under the "LEAD" extra.
			setResult(Activity.RESULT_OK, getIntent().putExtra("LEAD", lead));
			finish();
		}catch (Exception e){
			AppLogger.error("Error in save qualifier", e);
		}
	}

	/**
	 * Returns true when any entry has the given 1-based index; a null collection gives false.
	 */
	public boolean isExists(Collection<LeadQualifier> qualifiers, int index){
		if(qualifiers !=null) {
			for (LeadQualifier lq : qualifiers) {
				if (lq.index == index) {
					return true;
				}
			}
		}

		return false;
	}
	/**
	 * Works on a fresh copy of the lead from leadDB. Existing entries are set to "Y" or "N", a new
	 * "Y" entry is added only for a selected qualifier without one, and every qualifier is also
	 * saved through qualifierDB.
	 */
	private void saveSingleQualifier() {
		int index = 0;
		try{
			Lead dbLead = leadDB.fromId(id);
			for(Qualifier q:qualifiers){
				LeadQualifier lq = getItemFromList(dbLead.qualifiers, q);
				if(lq!=null){
					if(q.isSelected){
						lq.text = "Y";
					}else{
						lq.text = "N";
					}
				}else if(q.isSelected){
					dbLead.qualifiers.add(new LeadQualifier(index+1, "Qual["+(index+1)+"]", "Y"));
				}
				qualifierDB.update(q);
				index++;
			}
			leadDB.update(dbLead);
			log();
			setResult(Activity.RESULT_OK, getIntent().putExtra("LEAD", dbLead));
			finish();
		}catch (Exception e){
			AppLogger.error("Error in savingSingleQualifier", e);
		}

	}
	/**
	 * Matches on Qualifier.index, not list position; returns null when no entry matches.
	 */
	public LeadQualifier getItemFromList(Collection<LeadQualifier> list, Qualifier source) {
		for(LeadQualifier item: list){
			if(item.index == source.index){
				return item;
			}
		}
		return null;
	}


	/**
	 * Copies the internet flag into the live-sync preference and shows the status in the subtitle.
	 */
	void internetChanged(){
		pref.edit().isLiveSync().put(pref.isInternet().get()).apply();
		if(pref.isInternet().get()){
			subTitleText.setText("Online");
			subTitleText.setTextColor(Color.GREEN);
		}else{
			subTitleText.setText("offline");
			subTitleText.setTextColor(Color.RED);
		}
	}

	public class QualifierAdapter extends FragmentPagerAdapter {

		public QualifierAdapter(FragmentManager fm) {
			super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
			initFrag();
		}
		/**
		 * Always returns POSITION_NONE, so notifyDataSetChanged rebinds the page; it also
		 * reattaches this activity as listener and the current errorMsg.
		 */
		@Override
		public int getItemPosition(Object object) {
			com.mireto.activity.fragment.Survey survey = ((com.mireto.activity.fragment.Survey) object);
			if(survey!=null) {
				survey.setOnSurveyErrorListener(Survey.this);
				survey.setErrorMessage(errorMsg);
			}
			return PagerAdapter.POSITION_NONE;
		}
		@Override
		public Fragment getItem(int position) {
				if (qualifiers.get(0).type == 1) {
					titleTextVW.setText("Survey");
					subTitleText.setVisibility(View.VISIBLE);
					circleIndicator.setVisibility(View.VISIBLE);
					internetChanged();
					return fragList.get(position);
				}
				else {
					titleTextVW.setText("Qualifiers");
					subTitleText.setVisibility(View.VISIBLE);
					circleIndicator.setVisibility(View.GONE);
					internetChanged();
					return fragList.get(position);
				}

		}
		/**
		 * Type 1 creates one Survey_ page per qualifier, with the qualifier and lead as arguments.
		 * Otherwise one Qualifier_ page gets the whole list through items().
		 */
		private void initFrag(){
			if(qualifiers.get(0).type == 1) {
				for (Qualifier q:qualifiers) {
					com.mireto.activity.fragment.Survey survey = new com.mireto.activity.fragment.Survey_();
					Bundle bundle = new Bundle();
					bundle.putSerializable("QUALIFIER", q);
					bundle.putSerializable("LEAD", lead);
					survey.setArguments(bundle);
					survey.setOnSurveyErrorListener(Survey.this);
					fragList.add(survey);
				}
			}
			else {
					com.mireto.activity.fragment.Qualifier qualifier = new Qualifier_();
					Bundle bundle = new Bundle();
					bundle.putSerializable("LEAD", lead);
				qualifier.items(qualifiers);
					qualifier.setArguments(bundle);
					fragList.add(qualifier);
			}
		}
		@Override
		public int getCount() {
			return pageSize;
		}

	}
	/**
	 * Waits 1000 ms on a Handler for the calling thread, then shows a full-screen popup over the
	 * pager; a tap on it dismisses it.
	 */
	public void showSwipeTutorial(final String message){
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				final LayoutInflater inflater = (LayoutInflater) Survey.this.getSystemService(LAYOUT_INFLATER_SERVICE);
				final View layout = inflater.inflate(R.layout.swipe_tutorial, null);
				((TextView)layout.findViewById(R.id.tut_msg_txvw)).setText(message);
				final PopupWindow swipe_popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				swipe_popup.showAtLocation(pager, Gravity.CENTER, 0, 0);
				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						swipe_popup.dismiss();
					}
				});
			}

		}, 1000);
	}
	/**
	 * Counts calls to log() for the debug output only.
	 */
	int count = 1;
	/**
	 * Reloads the lead and builds one summary line, such as "{Budget:High,Interested,}". Type 0
	 * entries with non-blank text add only the question text. It also inserts one Logs row per
	 * entry, keyed by the current title.
	 */
	void log(){
		Log.e("count", "count :" + count);
		count++;
        String tmp = "";
		tmp+="{";
		Logs log = null;
        for (LeadQualifier lq : leadDB.fromId(lead.id).qualifiers) {
        	// Re-queries the qualifier list for every stored entry; lq.index is 1-based.
        	Qualifier qua = qualifierDB.find(pref.lockedLicense().get()).get(lq.index-1);
			if(qua.type==0){
				if(lq.text!=null && lq.text.trim().length()>0){
					tmp += qua.text+ ",";
				}
			}
			else {
				tmp += qua.text + ":" + lq.text + ",";
			}
			log = Logs.getInstance(titleTextVW.getText().toString());
			log.badge = this.lead.badge;
			log.data = qua.text + "|" + lq.text;
			logsDB.insert(log);
        }
		tmp+="}";
        LogWriter.log("Qualifier changed: " + tmp + " for badge: " + lead.badge);
    }

	@Override
	public void onErrorViewClose() {
		pager.setPagingEnabled(true);
		done_btn.setEnabled(true);
		com.mireto.activity.fragment.Survey survey = ((com.mireto.activity.fragment.Survey) fragList.get(pager.getCurrentItem()));
		errorMsg = null;
		survey.setErrorMessage(null);
		adapter.getItemPosition(survey);
		adapter.notifyDataSetChanged();
	}
}
