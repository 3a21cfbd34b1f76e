package com.mireto.activity.adapter.view;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mireto.activity.model.Lead;
import com.mireto.activity.util.Utility;

public class LeadDrawingItem extends RelativeLayout{
	TextView badge_tw;
	TextView name_tw;
	TextView company_tw;
	TextView rating_tw;
	
	
	public LeadDrawingItem(Context context){
		super(context);
	}
	
	/**
	 * Bind only after build has filled the fields. The rating is shown as its plain number,
	 * including zero.
	 */
	public void bind(Lead lead){
		//show the badge number and lead rating
		badge_tw.setText(lead.badge);
		rating_tw.setText(String.valueOf(lead.rating));
		
		//show the company name and contact name
		name_tw.setText(Utility.join(lead.firstName, lead.lastName));
		company_tw.setText(lead.company);
	}
}
