/*
 * Service that Firebase Cloud Messaging hands incoming messages to; the onMessageReceived override
 * takes no action on any message it receives.
 */
package com.talvofen.magicrampage;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MRFirebaseMessagingService extends FirebaseMessagingService {
    
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
    
}
