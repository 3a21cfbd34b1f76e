/*
 * Draws random leads from the settings drawer's lead drawing screen, opens a drawn lead and then
 * clears the draw. Three stored leads get scan times one second apart. Two draws pick two of them
 * and mark them in the database for the user, and clear removes every mark.
 */
package com.mireto.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mireto.activity.OnHome;
import com.mireto.activity.R;
import com.mireto.activity.db.LeadDB_;

import org.junit.Test;

public class LeadDrawingTest extends OnHome {

    @Test
    public void drawsOpensAndClears() throws Exception {
        long now = System.currentTimeMillis();
        lead("100234", "Ada", 4, now - 2000);
        lead("100235", "Grace", 5, now - 1000);
        lead("100236", "Alan", 3, now);
        Home_ home = home();
        shadowOf(home).clickMenuItem(R.id.action_settings);
        click(home, R.id.lead_drawing);
        Activity drawing = next(home);
        click(drawing, R.id.new_draw_btn);
        Thread.sleep(5);
        click(drawing, R.id.new_draw_btn);
        RecyclerView drawn = drawing.findViewById(R.id.random_lead_rv);
        // Two draws leave two drawn leads, with one of the three still undrawn for this user.
        assertEquals(2, drawn.getAdapter().getItemCount());
        assertEquals(1, LeadDB_.getInstance_(drawing).notRandomSelected(user).size());
        String first = ((TextView) drawn.getChildAt(0).findViewById(R.id.name_tw)).getText().toString();

        drawn.getChildAt(0).performClick();
        Activity details = next(drawing);
        idle();
        // Tapping a drawn row opens the details of that same lead.
        assertEquals(first, ((TextView) details.findViewById(R.id.name_tw)).getText().toString());

        click(drawing, R.id.clear_btn);
        assertEquals(0, drawn.getAdapter().getItemCount());
        // Clearing empties both the list and the drawn set in the database.
        assertTrue(LeadDB_.getInstance_(drawing).isRandomSelected(user).isEmpty());
    }
}
