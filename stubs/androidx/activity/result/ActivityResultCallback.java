package androidx.activity.result;

/** Stand-in for androidx.activity.result.ActivityResultCallback: receives the parsed result of a launched activity. */
public interface ActivityResultCallback<O> {
    void onActivityResult(O result);
}
