/*
 * Displays an attachment's image in a row; the child view fields are assigned by a subclass after
 * inflation and must be set before bind runs.
 */
package com.mireto.activity.adapter.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.activity.model.Attachment;
import com.mireto.activity.util.ExifUtils;
import com.mireto.activity.util.Utility;

public class AttachmentItem extends LinearLayout{
	ImageView image;
	TextView company_tw;
	TextView name_tw;
	TextView email_tw;
	
	public AttachmentItem(Context context){
		super(context);
	}
	
	public void bind(Attachment attachment){
		//show the drawing image
		if(Utility.isValid(attachment.path)) {
			// Decodes at the view's current size, which is zero until the view has been laid out.
			image.setImageBitmap(ExifUtils.decodeBitmap(attachment.path, this.getWidth(), this.getHeight()));
		}
	}
}
