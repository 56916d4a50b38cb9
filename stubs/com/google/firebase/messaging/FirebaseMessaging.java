// Stand-in for the push client: the real one can't be had beside the support libraries, nor its server
// reached from here. It keeps the topics this app subscribes to, for whoever plays the push server.
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    public Set<String> getTopics() {
        return topics;
    }
}
