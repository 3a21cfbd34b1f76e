/*
 * Collects a lead typed in by hand. Once first and last name (and any email given) pass
 * validation, the text fields become a Lead, which is stored through LeadDB, and Home switches to
 * its first tab. ManualLead_ binds the fields and creates the preferences before init or save_btn
 * can run.
 */
package com.mireto.activity.fragment;

import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ScrollView;

import com.mireto.activity.R;
import com.mireto.activity.activity.Home_;
import com.mireto.activity.db.LeadDB;
import com.mireto.activity.model.Lead;
import com.mireto.activity.util.CPref_;
import com.mireto.activity.util.Utility;

import java.util.Calendar;

public class ManualLead extends BaseFragment {

    EditText first_name_ed;

    EditText last_name_ed;

    EditText company_ed;

    EditText title_ed;

    EditText phone_ed;

    EditText email_ed;

    EditText street_ed;

    EditText street2_ed;

    EditText city_ed;

    EditText state_ed;

    EditText country_ed;

    EditText zip_ed;

    CPref_ pref;

    ScrollView root;

    LeadDB leadDB;

    /**
     * Sets the Home title and menu, and switches the window to pan mode so the soft keyboard
     * shifts content up rather than resizing it. The cast requires the host activity to be Home_.
     */
    void init() {
        ((Home_) getActivity()).setTitle("Manual Lead");
        ((Home_) getActivity()).resetMenu();

        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        );
    }

    /**
     * Every field is copied as entered, even when empty. The lead is flagged as a manual entry,
     * stamped with UTC and local scan time, and tagged with the stored email and locked license
     * before insert.
     */
    void save_btn() {
        if (isValidate()) {
            Lead lead = new Lead();
            lead.firstName = first_name_ed.getText().toString();
            lead.lastName = last_name_ed.getText().toString();
            lead.company = company_ed.getText().toString();
            lead.title = title_ed.getText().toString();
            lead.phone = phone_ed.getText().toString();
            lead.email = email_ed.getText().toString();
            lead.street1 = street_ed.getText().toString();
            lead.street2 = street2_ed.getText().toString();
            lead.city = city_ed.getText().toString();
            lead.state = state_ed.getText().toString();
            lead.country = country_ed.getText().toString();
            lead.zipCode = zip_ed.getText().toString();
            lead.isManualEntry = true;
            lead.scanUTC = Utility.getScanUTC();
            lead.scannedLocalTime = Calendar.getInstance().getTime();
            lead.username = pref.email().get();
            lead.licenseKey = pref.lockedLicense().get();
            lead.scannedLocalTime = Calendar.getInstance().getTime();

            leadDB.insert(lead);

            ((Home_) getActivity()).selectTab(0);
        }

    }

    /**
     * Checks first name, then last name, then email, and stops at the first failure, which alone
     * gets a snackbar. An email that Utility.isValid rejects skips the format check and passes.
     * For example, "Ann", "Lee" and an email "ann@" that isEmail rejects returns false.
     */
    private boolean isValidate() {
        boolean isValid = false;

        if (Utility.isValid(first_name_ed.getText().toString())) {
            if (Utility.isValid(last_name_ed.getText().toString())) {
                if (Utility.isValid(email_ed.getText().toString())) {
                    if (Utility.isEmail(email_ed.getText().toString()))
                        isValid = true;
                    else
                        messageUtil.snackBar(root, getString(R.string.email_msg));
                } else
                    isValid = true;
            } else
                messageUtil.snackBar(root, getString(R.string.lname_msg));
        } else
            messageUtil.snackBar(root, getString(R.string.fname_msg));


        return isValid;
    }
}
