/*
 * Shows a gallery attachment as a thumbnail with a checkbox; bind decodes the file at the
 * attachment's path, sized to the view, and skips decoding when the path is not valid per
 * Utility.isValid.
 */
package com.mireto.activity.adapter.view;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mireto.activity.model.Attachment;
import com.mireto.activity.util.ExifUtils;
import com.mireto.activity.util.Utility;

public class GalleryImageItem extends LinearLayout{
	ImageView imageView;
	CheckBox image_chk;
	
	public GalleryImageItem(Context context){
		super(context);
	}
	
	public void bind(Attachment attachment){
		//show the drawing image
		if(Utility.isValid(attachment.path)) {
			imageView.setImageBitmap(ExifUtils.decodeBitmap(attachment.path, this.getWidth(), this.getHeight()));
		}
		image_chk.setChecked(image_chk.isChecked());
	}
}
