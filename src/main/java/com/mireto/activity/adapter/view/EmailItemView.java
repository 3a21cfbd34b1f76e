/*
 * Shows a forward lead's email address in a row with a selection checkbox; bind requires the
 * subclass to have assigned txtName first.
 */
package com.mireto.activity.adapter.view;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.activity.model.ForwardLead;

public class EmailItemView extends LinearLayout{

	TextView txtName;
	CheckBox chkSelect;
	
	public EmailItemView(Context context) {
		super(context);
	}

	public void bind(ForwardLead item){
		txtName.setText(item.email);		
	}
}
