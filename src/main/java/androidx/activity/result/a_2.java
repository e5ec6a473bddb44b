package androidx.activity.result;

/**
 * ActivityResultCallback under the minified name a_2 that the merged callback classes implement:
 * c(result) is onActivityResult. Registered from Kotlin with the StartActivityForResult contract,
 * so the result type is ActivityResult.
 */
public interface a_2 extends ActivityResultCallback<ActivityResult> {
    void c(Object result);

    @Override
    default void onActivityResult(ActivityResult result) {
        c(result);
    }
}
