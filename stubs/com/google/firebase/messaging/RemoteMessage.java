// Stand-in for the Firebase RemoteMessage: W() is its data, f0() its notification (d() title,
// a() body, b() image url).
package com.google.firebase.messaging;

import android.net.Uri;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data;
        this.notification = notification;
    }

    public Map<String, String> W() {
        return data;
    }

    public Notification f0() {
        return notification;
    }

    public static class Notification {

        private final String title;
        private final String body;
        private final Uri imageUrl;

        public Notification(String title, String body, Uri imageUrl) {
            this.title = title;
            this.body = body;
            this.imageUrl = imageUrl;
        }

        public String d() {
            return title;
        }

        public String a() {
            return body;
        }

        public Uri b() {
            return imageUrl;
        }
    }
}
