// Stand-in for the Urban Airship push SDK (not served by any registry). There is no push service
// here: takeOff makes the one instance at once and hands it to the ready callback on the main
// thread; the channel gets a random id and keeps its tags in memory.
package com.urbanairship;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class UAirship {

    private static UAirship shared;

    private final PushManager pushManager = new PushManager();
    private final Channel channel = new Channel();

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    public static void takeOff(Application application, final OnReadyCallback callback) {
        final UAirship airship = new UAirship();
        shared = airship;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAirshipReady(airship);
            }
        });
    }

    public static UAirship shared() {
        if (shared == null) {
            throw new IllegalStateException("takeOff must be called first");
        }
        return shared;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public Channel getChannel() {
        return channel;
    }

    public static class PushManager {
        /** No push service here: no notification arrives to be shown or held back. */
        public void setUserNotificationsEnabled(boolean enabled) {
        }
    }

    public static class Channel {
        private final String id = UUID.randomUUID().toString();
        private final Set<String> tags = new HashSet<>();

        public String getId() {
            return id;
        }

        public TagEditor editTags() {
            return new TagEditor(tags);
        }
    }

    public static class TagEditor {
        private final Set<String> tags;
        private final Set<String> added = new HashSet<>();
        private final Set<String> removed = new HashSet<>();

        TagEditor(Set<String> tags) {
            this.tags = tags;
        }

        public TagEditor addTag(String tag) {
            added.add(tag);
            removed.remove(tag);
            return this;
        }

        public TagEditor removeTag(String tag) {
            removed.add(tag);
            added.remove(tag);
            return this;
        }

        public void apply() {
            synchronized (tags) {
                tags.removeAll(removed);
                tags.addAll(added);
            }
        }
    }
}
