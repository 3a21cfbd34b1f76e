/*
 * Checks that downloading the account info replaces the push channel's show-code tag. An older
 * account row with show code EXPO25 and its tag are stored first. The account download then runs,
 * and the test waits for its completion callback before reading the channel's tags.
 */
package com.mireto.activity;

import static org.junit.Assert.assertEquals;

import com.mireto.activity.activity.Home_;
import com.mireto.activity.db.AccountDB_;
import com.mireto.activity.model.AccountInfo;
import com.mireto.activity.processor.AccountProcessor;
import com.mireto.activity.processor.AccountProcessor_;
import com.urbanairship.UAirship;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

public class PushTest extends OnHome {

    @Test
    public void theShowCodeTagFollowsTheAccountDownloaded() {
        signIn();
        Home_ home = home();
        AccountInfo before = new AccountInfo();
        before.showCode = "EXPO25";
        before.username = user;
        before.licenseKey = KEY;
        AccountDB_.getInstance_(home).insert(before);
        UAirship.shared().getChannel().editTags().addTag("EXPO25").apply();
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals; onComplete sets it and await polls it.
        boolean[] done = {false};
        AccountProcessor_.getInstance_(home).download(new AccountProcessor.OnAccountInfoListener() {
            public void onComplete() { done[0] = true; }
            public void onError(String error) { }
        });
        await(() -> done[0]);
        // The channel's tags field is read by reflection and must hold EXPO26 alone, so EXPO25 has
        // to be dropped rather than kept beside the new tag.
        assertEquals(Collections.singleton("EXPO26"), ReflectionHelpers.getField(UAirship.shared().getChannel(), "tags"));
    }
}
