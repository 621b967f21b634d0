package unnamed;

import com.google.firebase.FirebaseApp;

/** Stand-in for Firebase's default-app lookup (FirebaseApp.getInstance()). */
public final class FirebaseAppHolder {
    public static FirebaseApp get() {
        return FirebaseApp.getInstance();
    }
}
