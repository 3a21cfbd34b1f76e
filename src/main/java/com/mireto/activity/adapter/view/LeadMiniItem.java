/*
 * Renders a compact lead row with name, company, badge, numeric rating and a qualified or
 * not-qualified icon.
 */
package com.mireto.activity.adapter.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.activity.model.Lead;
import com.mireto.activity.util.Utility;
import com.mireto.activity.widgets.CIconView;

public class LeadMiniItem extends LinearLayout{
	TextView name_tw;
	TextView company_tw;
	TextView badge_tw;
	TextView rating_text_tw;
	CIconView rating_tw;
	CIconView not_qualified_tw;
	CIconView qualified_tw;
	
	public LeadMiniItem(Context context){
		super(context);
	}
	
	public void bind(Lead lead){
		name_tw.setText(Utility.join(lead.firstName, lead.lastName));
		company_tw.setText(lead.company);
		badge_tw.setText(lead.badge);
		// The rating is shown as text here, and the rating icon is made visible on every bind
		// regardless of its value.
		rating_text_tw.setText(""+lead.rating);
		rating_tw.setVisibility(View.VISIBLE);
		// Requires lead.qualifiers to be non-null; an empty list shows the not-qualified icon.
		if(lead.qualifiers.size() > 0) {
			not_qualified_tw.setVisibility(View.GONE);
			qualified_tw.setVisibility(View.VISIBLE);
		} else {
			not_qualified_tw.setVisibility(View.VISIBLE);
			qualified_tw.setVisibility(View.GONE);
		}
	}
}
