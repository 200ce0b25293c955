/*
 * Receives Firebase token refresh callbacks and only passes them on to the base class.
 */
package com.melbevio.sport360.service.notification;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class SportFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
    }
}
