/*
 * Adapts a date picker's positive-button click to a Kotlin function, passing the selection Long
 * through unchanged.
 */
package app.profile.settings;

public final class SelectionListenerAdapter implements com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener<Long> {
    public final kotlin.jvm.functions.Function1<Long, ?> callback;

    public SelectionListenerAdapter(kotlin.jvm.functions.Function1<Long, ?> birthdateSelectedHandler) {
        this.callback = birthdateSelectedHandler;
    }

    @Override
    public final void onPositiveButtonClick(Long obj) {
        this.callback.invoke(obj);
    }
}
