/*
 * Shows leads in one of two tabs, scanned or manual, through a paging adapter backed by the lead
 * database, and exports manual leads to a CSV file. A tab click or a search submit runs
 * searchNLoad. It resets the page counter, sets the adapter's total from the database and loads
 * the first page. The pager registered in init then fetches later pages, using the adapter's
 * current item count as the offset. The fields loading, count and searchStr are shared by
 * searchNLoad and the pager and are reset together. Views are bound before init runs and may be
 * null once the view is destroyed.
 */
package com.mireto.activity.fragment;

import static com.mireto.activity.util.Utility.csv;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.yasevich.endlessrecyclerview.EndlessRecyclerView;
import com.mireto.activity.R;
import com.mireto.activity.XApp;
import com.mireto.activity.activity.Home_;
import com.mireto.activity.adapter.ItemClickListener;
import com.mireto.activity.adapter.LeadAdapter;
import com.mireto.activity.db.LeadDB;
import com.mireto.activity.db.QualifierDB;
import com.mireto.activity.listeners.OnSyncWarningListener;
import com.mireto.activity.model.Lead;
import com.mireto.activity.model.LeadQualifier;
import com.mireto.activity.model.Qualifier;
import com.mireto.activity.util.AppLogger;
import com.mireto.activity.util.CPref_;
import com.mireto.activity.util.Constant;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class Leads extends BaseFragment implements OnSyncWarningListener {

	LeadAdapter adapter;
	LeadDB leadDB;
	QualifierDB qualifierDB;
	CPref_ pref;
	EndlessRecyclerView leads;
	EditText search_ed;
	TextView scan_leads;
	TextView manual_leads;
	LinearLayout manual_lead_layout;
	LinearLayout container;
	FrameLayout root;
	SwipeRefreshLayout swipeRefreshLayout;
	RelativeLayout noSyncWarn;

	/**
	 * Text of the last search, kept so later pages use the same filter even if the edit box has
	 * changed since.
	 */
	private String searchStr = "";
	/**
	 * Pages loaded since the last searchNLoad: 1 after a non-empty first page, plus one per later
	 * page. shouldLoad compares it with the item count divided by LIMIT.
	 */
	private int count;
	/**
	 * While true, shouldLoad refuses to page. It stays true once every row is loaded, until the
	 * next searchNLoad clears it.
	 */
	private boolean loading = false;

	/**
	 * Runs once the views are bound. It sets up the list and the item-click navigation, selects
	 * and loads the scanned tab, then attaches the pager and pull-to-refresh.
	 */
	void init() {
		((Home_)getActivity()).setTitle("Lead List");

		adapter.setOnSyncWarningListener(this);
		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		leads.setLayoutManager(llm);
		leads.setHasFixedSize(true);
		leads.setProgressView(R.layout.item_progress);
		adapter.setTotalCount(leadDB.countScannedLead());


		adapter.setOnItemClickListener(new ItemClickListener() {
			@Override
			public void onItemClick(int pos, int id, Object obj) {
				// The detail screen gets the tab, the search text, the tapped position and the
				// loaded item count, so it can step through the same filtered list.
				LeadDetail detailFragment =  new LeadDetail_();

				Bundle bundle = new Bundle();
				bundle.putBoolean("IS_SCANNED_LIST", false);
				if(scan_leads.isSelected())
					bundle.putBoolean("IS_SCANNED_LIST", true);

				bundle.putString("SEARCH", search_ed.getText().toString());
				bundle.putInt("INDEX", pos);
				bundle.putInt("TOTAL_LIMIT", adapter.getItemCount());
				detailFragment.setArguments(bundle);

				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.addToBackStack("Lead Detail");
				ft.replace(R.id.container, detailFragment);
				// commit throws IllegalStateException once the activity has saved its state. The
				// fallback still shows the detail, accepting that the change may be lost on
				// restore.
				try{
					ft.commit();
				}catch (IllegalStateException e){
					ft.commitAllowingStateLoss();
				}
			}
		});
		leads.setAdapter(adapter);
		scan_leads.setSelected(true);
		scan_leads();

		registerRecyclerPager();
		// Pull-to-refresh does not reload the list. It turns on the live-sync preference and asks
		// Home_ to sync. The spinner stops in onSyncProcessComplete, when the sync-complete
		// broadcast arrives.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if(getActivity() instanceof  Home_){
					pref.edit().isLiveSync().put(true).apply();
					((Home_)getActivity()).onSyncingLeads(false);
				}
			}
		});
		//replace icon
		try {
			// Reads the private spinner view of SwipeRefreshLayout by reflection, puts a cancel
			// icon behind it and makes a tap cancel syncing. If the field is missing or
			// inaccessible, the trace is printed and the default spinner stays, with no cancel
			// action.
			Field mCircleView = swipeRefreshLayout.getClass().getDeclaredField("mCircleView");
			mCircleView.setAccessible(true);
			ImageView progress = (ImageView) mCircleView.get(swipeRefreshLayout);
			progress.setBackgroundResource(R.drawable.ic_cancel);
			progress.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if( getActivity() instanceof Home_){
						((Home_)getActivity()).cancelSyncing();
					}
				}
			});
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onResume() {
		// HOME_MENU is 1 and the image menu is shown only while this fragment is resumed; onPause
		// undoes both.
		super.onResume();
		((XApp) getActivity().getApplication()).HOME_MENU = 1;
		((Home_) getActivity()).showImageMenu();
	}

	@Override
	public void onPause() {
		super.onPause();
		((XApp) getActivity().getApplication()).HOME_MENU = 0;
		((Home_) getActivity()).hideImageMenu();
	}

	/**
	 * This is called from a broadcast receiver that outlives the view, so the layout may already
	 * be null.
	 */
	void onSyncProcessComplete() {
		if(swipeRefreshLayout != null)
			swipeRefreshLayout.setRefreshing(false);
	}
	void licenseChanged(){
		isVisible();
	}
	void adminLeadChange(){
		// Reloads only while the list is shown. A hidden list is reloaded anyway by init or a tab
		// click.
		if(isVisible()){
			searchNLoad();
		}
	}

	void scan_leads() {
		// searchNLoad recomputes the total using the search text, so this value is replaced at
		// once.
		adapter.setTotalCount(leadDB.countScannedLead());
		manual_lead_layout.setVisibility(View.GONE);
		scan_leads.setSelected(true);
		manual_leads.setSelected(false);
		searchNLoad();
	}

	void manual_leads() {
		adapter.setTotalCount(leadDB.getManualCount());
		manual_lead_layout.setVisibility(View.VISIBLE);
		scan_leads.setSelected(false);
		manual_leads.setSelected(true);
		searchNLoad();
	}

	void add_new_btn() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.addToBackStack("Leads");
		ft.replace(R.id.container, new ManualLead_());
		ft.commit();
	}

	/**
	 * Returns true so the subclass's editor-action listener reports the search key as handled.
	 */
	boolean searchNLoad() {
		// Clearing makes the item count 0, so the first page is read at offset 0 and the pager
		// arithmetic starts over.
		adapter.clear();   //Clear adapter
		searchStr = search_ed.getText().toString();
		//Setup Pager variables.
		count = 0;
		loading = true;
		leads.setRefreshing(true);

		if(scan_leads.isSelected()){
			// Get the Total count of Scanned Lead
			if (searchStr.isEmpty())
				adapter.setTotalCount(leadDB.countScannedLead());
			else
				adapter.setTotalCount(leadDB.countScannedLead(searchStr));

			adapter.searchScanned(searchStr, 0);   // Load Leads according to search string.
			adapter.notifyDataSetChanged();
			leads.setRefreshing(false);
			loading = false;
			// count becomes 1 only when the first page returned rows. An empty result leaves it at
			// 0, so shouldLoad sees 0 < 1.
			if(adapter.getItemCount() > 0)
				count++;
		}else{
			// Get the total count of Manual Lead.
			if (searchStr.isEmpty())
				adapter.setTotalCount(leadDB.countManualLead());
			else
				adapter.setTotalCount(leadDB.countManualLead(searchStr));

			adapter.searchManual(searchStr, 0); // Load the Leads according to search string.
			adapter.notifyDataSetChanged();
			leads.setRefreshing(false);
			loading = false;
			if(adapter.getItemCount() > 0)
				count++;
		}
		// No leads at all: hide the sync warning if it is shown.
		if(adapter.count == 0)
			if(noSyncWarn.getVisibility() == View.VISIBLE)
				noSyncWarn.setVisibility(View.GONE);
		return true;
	}

	/**
	 * This runs once, from init(). The pager is attached whatever the count then, as leads synced
	 * in later or the other tab may need more than the first page of 100.
	 */
	private void registerRecyclerPager()
	{
		leads.setPager(new EndlessRecyclerView.Pager() {
			@Override
			public boolean shouldLoad() {
				// Uses integer division. For example, with 100 rows per page, count 1 and 100
				// items loaded, 100/100 = 1 < 2, so the next page is requested. After it loads,
				// count is 2 and up to 299 items still pass.
				return !loading && adapter.getItemCount() / LeadAdapter.LIMIT < count + 1;
			}

			@Override
			public void loadNextPage() {
				// Skipped while hidden or after the view is gone. If the total is not above the
				// loaded count, nothing is posted and loading stays true, so paging stops until
				// searchNLoad resets it.
				if (isVisible() && leads != null) {
					loading = true;
					if(adapter.count > adapter.getItemCount()) {
						// Waits one second, then checks the view again, because it may have been
						// destroyed during the delay.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if(leads == null)
									return;
								// The loaded item count doubles as the database offset of the next
								// row. For example, with 100 rows shown, the next query starts at
								// 100.
								int lastId = adapter.getItemCount();  //Position in db
								/*All rows loaded.... */
								if(lastId >= adapter.count){
									loading = true;
									leads.setRefreshing(false);
									return;
								}

								loading = false;
								count++;

								if(searchStr == null)
									searchStr = "";

								if(scan_leads.isSelected())
									adapter.searchScanned(searchStr, lastId);
								else
									adapter.searchManual(searchStr, lastId);

								leads.setRefreshing(false);
								adapter.notifyDataSetChanged();

								// Once every row is loaded, loading stays true so shouldLoad stops
								// asking.
								if (adapter.getItemCount() == adapter.count) //Again checking
									loading = true;
							}
						}, 1000);
					}
				}
			}
		});
	}

	/**
	 * Writes one CSV to EXPORT_DIR, named by the current time down to the second: a header, then
	 * one row per manual lead. The file path, or the error message, goes to updateGUI.
	 */
	void export_btn() {
		PrintWriter pw = null;
		try {
			File exportDIr = new File(Constant.EXPORT_DIR);
			if (!exportDIr.exists())
				exportDIr.mkdirs();

			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
			String fileName = sdf.format(cal.getTime()) + ".csv";
			File exportFile = new File(exportDIr, fileName);

			pw = new PrintWriter(exportFile);

			String header = "Record Number,Show Code,License Key,Scan Time/Date,Badge ID,First Name,Last Name,Title,Company,Street 1,Street 2,City,State,Zip,Country,Phone,Email";
			// Qualifiers of the locked license each add one column, in this order. Each row
			// appends its answers in the same order, so the columns line up.
			List<Qualifier> qualifiers = qualifierDB.find(pref.lockedLicense().get());
			for (Qualifier q : qualifiers)
				header = header + "," + csv(q.text);
			header = header + "," + "Notes,Rating";

			pw.println(header);
			pw.flush();

			SimpleDateFormat csvSDF = new SimpleDateFormat("MM-dd-yyyy - HH:mm:ss");
			int i = 1;
			// Only manual leads are written: findManual is called with an empty search. The record
			// number starts at 1.
			for (Lead lead : leadDB.findManual("")) {
				String data = i + ",";
				data += csv(lead.showCode) + ",";
				data += pref.lockedLicense().get() + ",";
				data += csvSDF.format(lead.scannedLocalTime) + ",";
				data += csv(lead.badge) + ",";
				data += csv(lead.firstName) + ",";
				data += csv(lead.lastName) + ",";
				data += csv(lead.title) + ",";
				data += csv(lead.company) + ",";
				data += csv(lead.street1) + ",";
				data += csv(lead.street2) + ",";
				data += csv(lead.city) + ",";
				data += csv(lead.state) + ",";
				data += csv(lead.zipCode) + ",";
				data += csv(lead.country) + ",";
				data += csv(lead.phone) + ",";
				data += csv(lead.email);

				// Each helper returns its own leading comma. For example, qualifiers index 3 of
				// type 1 and index 5 of another type, with the lead answering only index 3, add
				// "," plus the csv text, then ",N".
				for (Qualifier q : qualifiers) {
					if (q.type == 1) {
						data += getAnswersForQualifier(q, lead);
					} else
						data += getAnswerForQualifier(q, lead);
				}
				data += ",";
				data += csv(lead.notes);
				data += ",";
				data += lead.rating;

				i++;

				pw.println(data);
				pw.flush();

			}
			updateGUI(exportFile.getAbsolutePath());
		} catch (Exception ex) {
			AppLogger.error(getString(R.string.er_error_export), ex);
			updateGUI(ex.getMessage());
		} finally {

			// Closed in finally, so the file is released on the error path too.
			if(pw != null)
				pw.close();
		}
	}

	/**
	 * Text answer: the first LeadQualifier whose index matches supplies the cell. If none matches,
	 * the cell is left empty.
	 */
	private String getAnswersForQualifier(Qualifier qItem, Lead lItem) {
		String value = ",";
		for (LeadQualifier lq : lItem.qualifiers) {
			if (lq.index == qItem.index) {
				value = "," + csv(lq.text);
				break;
			}
		}
		return value;
	}

	/**
	 * Yes/no answer: "Y" if the lead has any LeadQualifier with this index, otherwise "N". The
	 * answer text is ignored.
	 */
	private String getAnswerForQualifier(Qualifier qItem, Lead lItem) {
		String value = ",";
		for (LeadQualifier lq : lItem.qualifiers) {
			if (lq.index == qItem.index) {
				value += "Y";
				return value;
			}
		}
		value += "N";
		return value;
	}

	protected void updateGUI(String msg) {
		// Paths from export_btn end in .csv, so a message containing ".csv" past position 0 is
		// treated as the exported file to open. Anything else, such as an exception message, is
		// only shown.
		if(msg.indexOf(".csv") > 0){
			try {
				// Failure to build the content URI or to find a viewer is logged. The snackbar
				// with the path is still shown.
				Uri mFileFinalUri = FileProvider.getUriForFile(getActivity(),"com.mireto.activity.provider", new File(msg).getAbsoluteFile());
				Intent intent = new Intent();
				intent.setDataAndType(mFileFinalUri, "file/*");
				intent.setAction(Intent.ACTION_VIEW);
				// The provider is not exported, so the viewer reads the file only through this grant.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(intent);
			}catch(Exception e){
				AppLogger.error("Error", e);
			}
			messageUtil.snackBar(root, getString(R.string.msg_pdf_path_shown) + " " + msg);
		}else
			messageUtil.snackBar(root, msg);
	}

	@Override
	public void onSyncWarning(boolean hasSynced) {
		noSyncWarn.setVisibility(hasSynced?View.GONE:View.VISIBLE);
	}
}
