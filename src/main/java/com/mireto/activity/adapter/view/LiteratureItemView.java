/*
 * Shows one literature entry as a checkbox whose text is the entry's label and whose checked state
 * follows the entry's isSelected flag.
 */
package com.mireto.activity.adapter.view;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mireto.activity.model.Literature;

public class LiteratureItemView extends FrameLayout{

	TextView literature_tw;
	public CheckBox chk_choice;
	
	public LiteratureItemView(Context context) {
		super(context);
	}

	public void bind(Literature item){
		if(item.isSelected) {
			chk_choice.setChecked(true);
		} else {
			chk_choice.setChecked(false);
		}
		chk_choice.setText(item.label);
	}	
}
