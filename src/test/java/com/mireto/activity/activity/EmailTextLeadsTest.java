/*
 * Exercises the Email / Text Leads screen from a lead page. A scanned lead with an attached photo
 * is forwarded while no recipients exist, so the confirm dialog opens this screen. The Email tab
 * collects addresses through LeadForward, sends the lead to the ticked ones and marks it sent. The
 * Text tab loads contacts from the server into a RecyclerView. The test runs as one sequence
 * because later steps rely on the screen, lead and fragment set up earlier.
 */
package com.mireto.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.google.android.material.tabs.TabLayout;
import com.mireto.activity.R;
import com.mireto.activity.db.TextLeadDB_;
import com.mireto.activity.fragment.LeadPageTest;
import com.mireto.activity.fragment.TextFragment;
import com.mireto.activity.model.Lead;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * The Email / Text Leads screen, which a lead's Forward Lead opens while no recipients are kept.
 */
public class EmailTextLeadsTest extends LeadPageTest {

    /** Adds an address through the screen's Add Address, in LeadForward. */
    static void add(Activity screen, String address) {
        // next picks up the LeadForward activity that this tap started.
        screen.findViewById(R.id.add_btn).performClick();
        Activity recipients = next(screen);
        ((EditText) recipients.findViewById(R.id.subject_ed)).setText("New lead");
        ((EditText) recipients.findViewById(R.id.email_ed)).setText(address);
        recipients.findViewById(R.id.add_btn).performClick();
        recipients.findViewById(R.id.done_btn).performClick();
        // Returning to the Email screen and laying out its list lets the caller reach rows through
        // getChildAt.
        back(screen, recipients);
        layout(screen.findViewById(R.id.email_rv));
    }

    @Test
    public void leadIsMailedToTheTickedAddressesAndTextContactsComeFromTheServer() throws Exception {
        Lead lead = scan("100234");
        attach(lead, "card.jpg");
        // Forward Lead with no recipients asks first. The positive answer opens the screen, whose
        // Add panel is then visible.
        click(open(), R.id.forward_lead);
        press("No forward addresses yet", DialogAction.POSITIVE);
        Activity screen = next(home);
        idle();
        assertTrue(screen.findViewById(R.id.layAdd).isShown());

        RecyclerView list = screen.findViewById(R.id.email_rv);
        add(screen, "sales@northwind.example");
        // Ticks the first address, sales, before the second add reloads the list.
        list.getChildAt(0).findViewById(R.id.chkSelect).performClick();
        // The list reloads with the new address and its ticks cleared.
        add(screen, "boss@northwind.example");
        list.getChildAt(1).findViewById(R.id.chkSelect).performClick();
        screen.findViewById(R.id.sendEmail).performClick();
        press("Mark this lead as sent?", DialogAction.POSITIVE);
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // Only boss is sent, because the reload cleared the sales tick.
        assertEquals("[boss@northwind.example]", Arrays.toString(send.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals("New lead", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body carries the lead's badge, and the mail attaches the lead's photo.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Badge:100234"));
        assertAttached(send, "card.jpg");
        // Confirming the prompt stores the lead as forwarded, and the lead page then shows its
        // tick.
        assertTrue(stored(lead).isLeadForward);
        back(home, screen);
        assertEquals(View.VISIBLE, page().getView().findViewById(R.id.forward_lead_tick).getVisibility());

        ((TabLayout) screen.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        // Selecting the second tab swaps the Text fragment into the container. getData is then
        // called directly to start the server request.
        idle();
        TextFragment text = (TextFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.container);
        text.getData();
        RecyclerView texts = screen.findViewById(R.id.text_rv);
        // The answer arrives off the main thread, so the test waits for one item before laying out
        // and reading the row.
        await(() -> texts.getAdapter().getItemCount() == 1);
        layout(texts);
        assertEquals("Sam Sales", ((TextView) texts.getChildAt(0).findViewById(R.id.name_tw)).getText().toString());
        assertEquals("555-0199", ((TextView) texts.getChildAt(0).findViewById(R.id.phone_tw)).getText().toString());

        // A pull to refresh keeps the contacts until the server's answer replaces them, so a
        // request that fails, as without a network, loses none.
        SwipeRefreshLayout pull = screen.findViewById(R.id.swipeRefreshLayout);
        pull.setRefreshing(true);
        text.getData();
        // Straight after the refresh request, before any answer, the stored contact is still
        // there.
        assertEquals(1, TextLeadDB_.getInstance_(context).getCount());
        await(() -> !pull.isRefreshing());
        assertEquals(1, texts.getAdapter().getItemCount());

        // An answer that arrives once the Email tab has replaced the list finds no views to update.
        text.getData();
        // Keeps the progress dialog this request shows, so the test can check that it closes after
        // the fragment's view is gone.
        Dialog progress = ShadowDialog.getLatestDialog();
        ((TabLayout) screen.findViewById(R.id.sliding_tabs)).getTabAt(0).select();
        ((FragmentActivity) screen).getSupportFragmentManager().executePendingTransactions();
        // Switching to the Email tab destroys the Text fragment's view while its request is still
        // pending.
        assertNull(text.getView());
        await(() -> !progress.isShowing());
        // Leaves the screen through its up button.
        up(screen);
    }
}
