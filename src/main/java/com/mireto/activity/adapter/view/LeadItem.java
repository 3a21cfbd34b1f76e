/*
 * Renders a lead as a list row: number, name, company and badge as text, and a set of icon views
 * shown or hidden from the lead's flags. Each icon is set to either visible or gone on every bind,
 * so a reused row never keeps icon state from the lead it showed before. The fields are assigned
 * by a subclass after inflation.
 */
package com.mireto.activity.adapter.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.activity.model.Lead;
import com.mireto.activity.util.Utility;
import com.mireto.activity.widgets.CIconView;

public class LeadItem extends LinearLayout{
	TextView sr_no_tw;
	TextView name_tw;
	TextView company_tw;
	TextView badge_tw;
	CIconView rating_tw;
	CIconView mail_tw;
	CIconView not_qualified_tw;
	CIconView qualified_tw;
	CIconView forward_lead_tw;
	CIconView notes_tw;
	CIconView literature_tw;
	View noSyncIndicator;
	
	public LeadItem(Context context){
		super(context);
	}
	
	public void bind(Lead lead){
			
		// Example: lead number 7 shows as "7 - ".
		sr_no_tw.setText(lead.no+" - ");

		// fall back to the last name initial when no full last name is known
		if(Utility.isValid(lead.lastName)){
			name_tw.setText(Utility.join(lead.firstName, lead.lastName));
		}else {
			name_tw.setText(Utility.join(lead.firstName, lead.lNameChar));
		}
		company_tw.setText(lead.company);
		badge_tw.setText(lead.badge);
		
		// A rating of zero or below hides the rating icon.
		if(lead.rating > 0) {
		    rating_tw.setVisibility(View.VISIBLE);
		}
		else{
		    rating_tw.setVisibility(View.GONE);
		}
		
		if(lead.isEmailSent){
		    mail_tw.setVisibility(View.VISIBLE);
		}else{
			mail_tw.setVisibility(View.GONE);
		}
		if(lead.isLeadForward){
		    forward_lead_tw.setVisibility(View.VISIBLE);
		}else{
			forward_lead_tw.setVisibility(View.GONE);
		}
		// A null literature list and an empty one both hide the icon.
		if(lead.selectedLiteratures != null && !lead.selectedLiteratures.isEmpty()){
			literature_tw.setVisibility(View.VISIBLE);
		}else{
			literature_tw.setVisibility(View.GONE);
		}
		
		if(Utility.isValid(lead.notes)){
			notes_tw.setVisibility(View.VISIBLE);
		}else{
			notes_tw.setVisibility(View.GONE);
		}
		
		// Exactly one of the two qualifier icons is visible after this branch.
		if (lead.isQualifierSet()){
			not_qualified_tw.setVisibility(View.GONE);
			qualified_tw.setVisibility(View.VISIBLE);
		}else{
			not_qualified_tw.setVisibility(View.VISIBLE);
			qualified_tw.setVisibility(View.GONE);
		}
		
		// INVISIBLE keeps the indicator's space in the layout, unlike GONE, so the row's contents
		// do not shift when the online state changes.
		noSyncIndicator.setVisibility(lead.isOnline ? View.INVISIBLE : View.VISIBLE);
	}
}
