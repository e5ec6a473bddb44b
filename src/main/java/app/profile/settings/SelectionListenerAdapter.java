package app.profile.settings;

/**
 * Passes each selection unchanged to the birthdate handler given at construction.
 */
public final class SelectionListenerAdapter implements com.google.android.material.datepicker.t_2 {
    public final xc.l_2 callback;

    public SelectionListenerAdapter(BirthdateSelectedHandler birthdateSelectedHandler) {
        this.callback = birthdateSelectedHandler;
    }

    @Override // com.google.android.material.datepicker.t_2
    public final void a(Object obj) {
        this.callback.invoke(obj);
    }
}
