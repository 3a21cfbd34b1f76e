/*
 * Shows a license row with name, company, terminal id, available seats and start and end dates,
 * plus an icon marking the selected license.
 */
package com.mireto.activity.adapter.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.activity.model.License;
import com.mireto.activity.widgets.CIconView;

import java.text.SimpleDateFormat;

public class LicenseItem extends LinearLayout {

	CIconView icon_im;
	TextView name_tw;
	TextView company_tw;
	TextView terminalId_tw;
	TextView available_seat_tw;
	TextView start_tw;
	TextView end_tw;
	
	/**
	 * Formats dates as two-digit month, two-digit day and four-digit year, separated by slashes.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
	
	public LicenseItem(Context context) {
		super(context);
	}

	public void bind(License item){
		if(item.isSelected) {
			icon_im.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the icon's space in the layout whether or not the
			// row is selected.
			icon_im.setVisibility(View.INVISIBLE);
		}
		
		name_tw.setText(item.name);
		company_tw.setText(item.company);
		terminalId_tw.setText(item.terminalID);
		available_seat_tw.setText("Available seats: " + item.availableSeats);
		start_tw.setText("Start: " + dateFormat.format(item.startDate));
		end_tw.setText("End: " + dateFormat.format(item.endDate));
		
	}
}
