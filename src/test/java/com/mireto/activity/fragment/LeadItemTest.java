/*
 * Drives each job of a lead's detail page end to end. A test makes a lead with scan or store, and
 * open() taps Home's first lead row to get the LeadItem. The test then taps its buttons, answers
 * the MaterialDialogs or the screens they start, and checks the row in LeadDB and, through
 * onServer, the copy the server sends back. Screens started for a result are closed by handing
 * their result to Home with back. The helpers here rate a lead, step through the survey's
 * ViewPager pages and store forward recipients.
 */
package com.mireto.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mireto.activity.R;
import com.mireto.activity.comp.ImageChooser_;
import com.mireto.activity.db.ForwardLeadDB_;
import com.mireto.activity.db.LeadDB_;
import com.mireto.activity.model.Attachment;
import com.mireto.activity.model.ForwardLead;
import com.mireto.activity.model.Lead;
import com.mireto.activity.model.LeadQualifier;
import com.mireto.activity.net.ParamsBuilder_;
import com.mireto.activity.net.SyncAPI_;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The jobs of a lead's detail page, opened from Home's lead list, against the replacement server.
 */
public class LeadItemTest extends LeadPageTest {

    /**
     * star is the view id of a star in the rating dialog, such as R.id.star2_tw, not a count.
     * Confirming with the positive button saves the rating.
     */
    static void rate(LeadItem item, int star) {
        click(item, R.id.rate_leads);
        MaterialDialog rating = dialog("Lead Rating");
        rating.getCustomView().findViewById(star).performClick();
        rating.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void ratingIsStoredShownAndSentWhenLive() {
        Lead lead = scan("100234");
        // With no internet and live sync off, the first rating has to stay local, so the lead's
        // isOnline is still false afterwards.
        pref.edit().isInternet().put(false).isLiveSync().put(false).apply();
        LeadItem item = open();
        rate(item, R.id.star2_tw);
        assertEquals(2, stored(lead).rating);
        assertFalse(stored(lead).isOnline);
        // assertSame checks that the rate icon now uses the very yellow selector instance the
        // fragment holds, not just equal colours.
        assertSame(item.yellow_icon_text_selector, item.rate_icon.getTextColors());

        // With live sync on, the next rating is also uploaded. The await waits until the stored
        // lead is both rated 4 and marked online before reading the server's copy.
        pref.edit().isLiveSync().put(true).apply();
        rate(item, R.id.star4_tw);
        await(() -> stored(lead).rating == 4 && stored(lead).isOnline);
        assertEquals(4, onServer(lead).rating);
    }

    @Test
    public void notesAreKeptOnOneLineShownAndSentWithAnOfflineLead() {
        Lead lead = store("100234");
        LeadItem item = open();
        click(item, R.id.notes);
        MaterialDialog notes = dialog("Notes");
        ((EditText) notes.getCustomView().findViewById(R.id.notes_ed)).setText("Wants a demo\nnext week");
        notes.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(View.VISIBLE, item.getView().findViewById(R.id.notes_container).getVisibility());
        // An offline lead still gets its notes sent. The tick is checked only after the stored
        // lead is online.
        await(() -> stored(lead).isOnline);
        assertEquals("Wants a demo next week", stored(lead).notes);
        assertEquals(View.VISIBLE, item.notes_tick.getVisibility());
        assertEquals("Wants a demo next week", onServer(lead).notes);
    }

    /** Shows the survey's page of a question. */
    static Survey question(Activity survey, int page) {
        ((ViewPager) survey.findViewById(R.id.pager)).setCurrentItem(page);
        // The pager makes its page fragments during layout. After idle, the page is found by the
        // tag FragmentPagerAdapter gives it: "android:switcher:", the pager id, ":" and the
        // position.
        idle();
        return (Survey) ((FragmentActivity) survey).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
    }

    /** Shows the survey's page of a question and taps the rows of the answers. */
    static void answer(Activity survey, int page, int... rows) {
        // The rows are child positions in item_container. For example, answer(survey, 1, 0, 2)
        // taps the first and third options of the second question.
        Survey question = question(survey, page);
        for (int row : rows) {
            question.item_container.getChildAt(row).performClick();
        }
    }

    /**
     * Writes the stored qualifiers as identity=text in stored order, for example [Qual[1]=3
     * months, ...], so one string checks every answer and its order.
     */
    String answers(Lead lead) {
        List<String> answers = new ArrayList<>();
        for (LeadQualifier q : stored(lead).qualifiers) {
            answers.add(q.identity + "=" + q.text);
        }
        return answers.toString();
    }

    @Test
    public void surveyAnswersAreStoredAndSent() {
        Lead lead = scan("100234");
        click(open(), R.id.survey_qualifiers);
        Activity survey = next(home);
        answer(survey, 0, 0, 1);
        answer(survey, 1, 0, 2);
        // The third question takes typed text. The pager leaves it for page 0 and comes back
        // before row 0 is tapped and the text is typed again, and the expected Qual[3] is that
        // text.
        question(survey, 2).qualifier_ed.setText("About 75k");
        question(survey, 0);
        question(survey, 2);
        answer(survey, 2, 0);
        question(survey, 2).qualifier_ed.setText("About 75k");
        survey.findViewById(R.id.done_btn).performClick();
        back(home, survey);
        // Qual[2] joins the two chosen products with '|'.
        assertEquals("[Qual[1]=3 months, Qual[2]=Drills|Sanders, Qual[3]=About 75k]", answers(lead));
        assertEquals(View.VISIBLE, page().getView().findViewById(R.id.survey_qualifiers_tick).getVisibility());

        click(page(), R.id.survey_qualifiers);
        survey = next(home);
        // Tapping row 0 again clears the product chosen before. Rows 0 and 2 first gave
        // Drills|Sanders; tapping rows 0 and 1 now leaves Saws|Sanders.
        answer(survey, 1, 0, 1);
        // Tapping row 2 of the third question replaces the typed text with that row's answer, Over
        // 50k.
        answer(survey, 2, 2);
        survey.findViewById(R.id.done_btn).performClick();
        back(home, survey);
        assertEquals("[Qual[1]=3 months, Qual[2]=Saws|Sanders, Qual[3]=Over 50k]", answers(lead));

        click(page(), R.id.survey_qualifiers);
        survey = next(home);
        // Only the text changes in this round. The first two answers are read back from the stored
        // lead unchanged.
        question(survey, 2).qualifier_ed.setText("Roughly 80k");
        survey.findViewById(R.id.done_btn).performClick();
        back(home, survey);
        assertEquals("[Qual[1]=3 months, Qual[2]=Saws|Sanders, Qual[3]=Roughly 80k]", answers(lead));
        // The server copy is polled until it holds all three qualifiers, one of them with the new
        // text.
        await(() -> onServer(lead).qualifiers.size() == 3
                && onServer(lead).qualifiers.stream().anyMatch(q -> "Roughly 80k".equals(q.text)));
    }

    @Test
    public void literatureChoiceIsStoredAndSynced() throws Exception {
        Lead lead = scan("100234");
        click(open(), R.id.send_literature);
        Activity literature = next(home);
        RecyclerView list = literature.findViewById(R.id.literature_rw);
        // The literature list fills in after the screen opens, so the test waits for its three
        // items before laying the list out to create the row views.
        await(() -> list.getAdapter().getItemCount() == 3);
        layout(list);
        // Ticking rows 0 and 2 stores their two ids joined by '~', which the test expects as 3~7.
        list.getChildAt(0).findViewById(R.id.chk_choice).performClick();
        list.getChildAt(2).findViewById(R.id.chk_choice).performClick();
        literature.findViewById(R.id.done_btn).performClick();
        // Done closes the screen. Only after it is finishing is its result handed back to Home.
        await(literature::isFinishing);
        back(home, literature);
        assertEquals("3~7", stored(lead).selectedLiteratures);
        assertTrue(stored(lead).isOnline);
        // A sync of the stored lead has to come back from the server with the same ids in
        // LiteratureLinks.
        assertTrue(SyncAPI_.getInstance_(context).post(ParamsBuilder_.getInstance_(context).syncLeadDetail(stored(lead)))
                .contains("<LiteratureLinks>3~7</LiteratureLinks>"));
        assertEquals(View.VISIBLE, page().getView().findViewById(R.id.send_literature_tick).getVisibility());
    }

    @Test
    public void photoIsStampedAttachedAndSent() throws Exception {
        Lead lead = scan("100234");
        click(open(), R.id.add_image);
        // Add image starts ImageChooser_ for a result. The test never runs that screen and answers
        // with its own file under the PATH extra.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(ImageChooser_.class.getName(), chooser.getComponent().getClassName());
        File photo = new File(context.getFilesDir(), "IMG_1.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 64x48 JPEG is written so that the app can decode and stamp it.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("PATH", photo.getPath()));
        idle();
        // The path is read from the stored attachment rather than assumed. It must name an
        // existing file, be the lead's only attachment, and end up as the server's imageName.
        String path = stored(lead).attachments.iterator().next().path;
        assertTrue(new File(path).isFile());
        assertEquals(1, stored(lead).attachments.size());
        await(() -> path.equals(onServer(lead).imageName));
    }

    @Test
    public void imageOpensAtTheTappedOneAndIsDeletedFromTheLeadAndTheLastClosesTheViewer() {
        Lead lead = scan("100234");
        lead.attachments.add(new Attachment(0, new File(context.getFilesDir(), "a.jpg").getPath()));
        lead.attachments.add(new Attachment(0, new File(context.getFilesDir(), "b.jpg").getPath()));
        LeadItem item = open();
        click(item, R.id.image_gallery);
        RecyclerView images = item.getView().findViewById(R.id.attachment_list);
        assertTrue(images.isShown());
        layout(images);
        // Tapping the second thumbnail opens the viewer with its pager on index 1, the image that
        // was tapped.
        images.getChildAt(1).performClick();
        Activity detail = next(home);
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.pager)).getCurrentItem());
        detail.findViewById(R.id.deleteMenu).performClick();
        press("delete this image", DialogAction.POSITIVE);
        // After b.jpg is deleted, a.jpg is the lead's only attachment.
        assertEquals("a.jpg", new File(stored(lead).attachments.iterator().next().path).getName());
        back(home, detail);
        // Once the result reaches Home, both the gallery label and the adapter count show one
        // image.
        assertEquals("Image Gallery (1)", ((TextView) item.getView().findViewById(R.id.image_gallery_tw)).getText().toString());
        assertEquals(1, images.getAdapter().getItemCount());
        up(detail);

        layout(images);
        images.getChildAt(0).performClick();
        Activity last = next(home);
        last.findViewById(R.id.deleteMenu).performClick();
        press("delete this image", DialogAction.POSITIVE);
        assertTrue(stored(lead).attachments.isEmpty());
        // Deleting the one image left finishes the viewer.
        assertTrue(last.isFinishing());
    }

    /** Keeps the forward recipients and forwards the opened lead to the second. */
    Intent forward() {
        // Two recipients are stored for the current user. The chooser dialog is found by the
        // second address, and index 1 selects that address alone.
        for (String to : new String[]{"sales@northwind.example", "boss@northwind.example"}) {
            ForwardLead recipient = new ForwardLead();
            recipient.username = user;
            recipient.email = to;
            recipient.subject = "New lead";
            ForwardLeadDB_.getInstance_(context).insert(recipient);
        }
        click(open(), R.id.forward_lead);
        MaterialDialog choose = dialog("boss@northwind.example");
        choose.setSelectedIndices(new Integer[]{1});
        choose.getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming marks the lead as forwarded. The started activity is a chooser, and its
        // EXTRA_INTENT is the mail returned here.
        press("Mark this lead as sent?", DialogAction.POSITIVE);
        return shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void forwardGoesToTheChosenRecipientsWithTheLead() throws Exception {
        Lead lead = scan("100234");
        attach(lead, "booth.jpg");
        Intent send = forward();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // EXTRA_EMAIL holds only the chosen recipient, not both stored ones.
        assertEquals("[boss@northwind.example]", java.util.Arrays.toString(send.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals("New lead", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Company: Analytical Engines"));
        // The attachment goes out as a content Uri of the app's provider, with the file's name and
        // size.
        assertAttached(send, "booth.jpg");
        assertTrue(stored(lead).isLeadForward);
    }

    @Test
    public void aLeadWithNoScanTimeIsForwarded() {
        // As a download whose ModifiedTS does not fit the pattern leaves it.
        Lead lead = store("100234");
        // With scannedLocalTime null, the expected body has nothing after "Entered: " before the
        // line break, and the forward still completes.
        lead.scannedLocalTime = null;
        LeadDB_.getInstance_(context).update(lead);
        Intent send = forward();
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Record 1 Entered: \nBadge:100234\n"));
        assertTrue(stored(lead).isLeadForward);
    }

    @Test
    public void followUpMailsTheTemplateToTheLead() {
        Lead lead = scan("100234");
        click(open(), R.id.send_followup);
        press("Mark this lead as sent?", DialogAction.POSITIVE);
        // The follow-up mail is the started activity itself, not a chooser. It goes to the lead's
        // e-mail with the subject and text of the downloaded template.
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("ada@engines.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Thanks for visiting Northwind Tools", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("thank you for stopping by our booth"));
        assertTrue(stored(lead).isEmailSent);
    }

    @Test
    public void refreshFetchesAnOfflineLeadFromTheServer() {
        // Badge 100235 is only stored locally, so its company and name can only come from the
        // server's copy on refresh.
        Lead lead = store("100235");
        LeadItem item = open();
        // The expand toggle shows the detail container that holds the refresh button, and the last
        // assert checks that it stays shown.
        click(item, R.id.expand_tw);
        click(item, R.id.refresh_lead_btn);
        await(() -> stored(lead).isOnline);
        assertEquals("Compiler Co", stored(lead).company);
        // The local scanKey now equals the server's, so the server's copy was written over the
        // local row.
        assertEquals(onServer(lead).scanKey, stored(lead).scanKey);
        assertEquals("Grace Hopper", ((TextView) item.getView().findViewById(R.id.name_tw)).getText().toString());
        assertEquals(View.VISIBLE, item.getView().findViewById(R.id.lead_detail_container).getVisibility());
    }

    @Test
    public void reminderGoesToTheCalendarAndRecentScansOpenAnotherLead() {
        // open() shows the first row of the list. Its recent-scans list holds only the other
        // scanned lead, and tapping that row switches the page to badge 100236.
        scan("100236");
        scan("100234");
        LeadItem item = open();
        click(item, R.id.add_reminder);
        Intent event = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        // The reminder is a calendar event edit intent. Its title is the name and company on two
        // lines, and its description is the show name set in the preferences.
        assertEquals("vnd.android.cursor.item/event", event.getType());
        assertEquals("Ada Lovelace\nAnalytical Engines", event.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Industry Expo 2026", event.getStringExtra(CalendarContract.Events.DESCRIPTION));

        click(item, R.id.recent_scans);
        RecyclerView recent = item.getView().findViewById(R.id.recent_list);
        assertTrue(recent.isShown());
        layout(recent);
        assertEquals(1, recent.getChildCount());
        recent.getChildAt(0).performClick();
        assertEquals("100236", page().lead.badge);
    }
}
