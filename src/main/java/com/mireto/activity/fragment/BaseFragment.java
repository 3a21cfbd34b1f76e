/*
 * Base fragment offering a title setter that works through the Base_ activity, a dp-to-pixel
 * conversion, and a shared MessageUtil.
 */
package com.mireto.activity.fragment;

import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.mireto.activity.activity.Base_;
import com.mireto.activity.util.MessageUtil;

public class BaseFragment extends Fragment {
	MessageUtil messageUtil = new MessageUtil(((AppCompatActivity) getActivity()));

	@SuppressWarnings("ResourceType")
	protected void setTitle(String title) {
		((Base_) getActivity()).setCustomTitle(title);
	}

	/**
	 * Scales by densityDpi/160 and truncates, so 10dp at 480 dpi is 30 px and 1.5dp at 240 dpi,
	 * which is 2.25, becomes 2.
	 */
	public int dpToPixel(float dp) {
		Resources r = getResources();
		int px = (int) (dp * (r.getDisplayMetrics().densityDpi / 160f));
		return px;
	}
}
