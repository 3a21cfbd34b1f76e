/*
 * Edits the one stored e-mail template. init fills the subject and body fields from
 * EmailTemplateDB's row, if one exists, and save_btn writes the edited text back, inserting a row
 * the first time and updating the existing row after that, then closes the screen.
 */
package com.mireto.activity.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.mireto.activity.R;
import com.mireto.activity.db.EmailTemplateDB;
import com.mireto.activity.util.CPref_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity
public class EmailTemplate extends Base {

    @Bean
    EmailTemplateDB emailTemplateDB;
    /**
     * This field hides Base's pref of the same type, so code in this class reads this one.
     */
    @Pref
    CPref_ pref;

    @ViewById
     Toolbar toolbar;
    @ViewById
    EditText body_ed;
    @ViewById
    EditText subject_ed;

    @AfterViews
    void init() {

        ((TextView) (toolbar.findViewById(R.id.title_tw))).setText("Email Template");
        toolbar.findViewById(R.id.status_tw).setVisibility(View.GONE);
        toolbar.findViewById(R.id.username_tw).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavUtils.navigateUpFromSameTask(EmailTemplate.this);
            }
        });

        // The model class is written fully qualified because this activity is itself named
        // EmailTemplate.
        com.mireto.activity.model.EmailTemplate emailTemplate = emailTemplateDB.getRow();
        if (emailTemplate != null) {
            body_ed.setText(emailTemplate.body);
            subject_ed.setText(emailTemplate.subject);
        }

    }

    @Click
    void save_btn() {
        com.mireto.activity.model.EmailTemplate emailTemplate = new com.mireto.activity.model.EmailTemplate();
        emailTemplate.body = body_ed.getText().toString();
        emailTemplate.subject = subject_ed.getText().toString();
        // The template is stamped with the e-mail address held in preferences.
        emailTemplate.username = pref.email().get();

        com.mireto.activity.model.EmailTemplate oldTemplate = emailTemplateDB.getRow();
        if (oldTemplate == null) {
            emailTemplateDB.insert(emailTemplate);
        } else {
            // Reusing the stored row's id makes update overwrite that row instead of adding a
            // second one.
            emailTemplate.id = oldTemplate.id;
            emailTemplateDB.update(emailTemplate);
        }

        // Closes without a confirmation; the fields are saved as typed, empty text included.
        finish();
    }

}
