/*
 * Drives the settings drawer's email template and lead forward screens through Robolectric and
 * checks what their taps store. fromDrawer opens the drawer from Home's settings menu item, taps
 * the given entry and returns the activity that tap started. Each test then fills the screen's
 * fields, taps its buttons and reads the database singletons back.
 */
package com.mireto.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.mireto.activity.OnHome;
import com.mireto.activity.R;
import com.mireto.activity.db.EmailTemplateDB_;
import com.mireto.activity.db.ForwardLeadDB_;
import com.mireto.activity.model.EmailTemplate;

import org.junit.Test;

public class EmailSettingsTest extends OnHome {

    /**
     * Returns the activity Home started after the tap, so the entry must open a new screen rather
     * than act in place.
     */
    Activity fromDrawer(int item) {
        Home_ home = home();
        shadowOf(home).clickMenuItem(R.id.action_settings);
        click(home, item);
        return next(home);
    }

    @Test
    public void templateIsSavedAndEditedInPlace() {
        Activity screen = fromDrawer(R.id.email_template);
        ((EditText) screen.findViewById(R.id.subject_ed)).setText("Thanks for visiting");
        ((EditText) screen.findViewById(R.id.body_ed)).setText("Dear visitor, here is our brochure.");
        click(screen, R.id.save_btn);
        assertTrue(screen.isFinishing());

        // Restarting from the same intent shows the stored subject, so the first save persisted.
        screen = start(screen.getIntent());
        assertEquals("Thanks for visiting", ((EditText) screen.findViewById(R.id.subject_ed)).getText().toString());
        ((EditText) screen.findViewById(R.id.body_ed)).setText("Dear visitor, see you at booth 7.");
        click(screen, R.id.save_btn);
        // Saving twice leaves one row, because the second save edits the first template instead of
        // adding another.
        assertEquals(1, EmailTemplateDB_.getInstance_(screen).findAll().size());
        EmailTemplate saved = EmailTemplateDB_.getInstance_(screen).getRow();
        assertEquals("Dear visitor, see you at booth 7.", saved.body);
        assertEquals(user, saved.username);
    }

    @Test
    public void tenRecipientsAtMostAndATapRemovesOne() {
        Activity screen = fromDrawer(R.id.lead_forward);
        ((EditText) screen.findViewById(R.id.subject_ed)).setText("New lead");
        EditText email = screen.findViewById(R.id.email_ed);
        // There are eleven adds against a limit of ten, so the last is refused. Its address stays
        // typed in the field, and the snackbar puts the two limit strings around 10.
        for (int i = 1; i <= 11; i++) {
            email.setText("sales" + i + "@northwind.example");
            click(screen, R.id.add_btn);
        }
        ListView list = screen.findViewById(R.id.email_lv);
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("sales11@northwind.example", email.getText().toString());
        assertEquals(screen.getString(R.string.email_limit1) + "10" + screen.getString(R.string.email_limit2), snack(screen));
        // The subject typed before adding is stored together with the recipients.
        assertEquals("New lead", ForwardLeadDB_.getInstance_(screen).getSubject());

        // Clicking the first row removes that recipient, which leaves 9 of the 10.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(9, ForwardLeadDB_.getInstance_(screen).count());
    }
}
