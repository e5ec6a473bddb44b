package androidx.activity.result;

/**
 * ActivityResultCallback under the minified name a_2 that the merged callback classes implement:
 * c(result) is onActivityResult.
 */
public interface a_2<O> extends ActivityResultCallback<O> {
    void c(Object result);

    @Override
    default void onActivityResult(O result) {
        c(result);
    }
}
