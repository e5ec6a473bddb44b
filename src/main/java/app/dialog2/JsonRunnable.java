package app.dialog2;

import org.json.JSONObject;

/** Runnable that passes its JSON object on to the dialog actions. */
public final class JsonRunnable implements Runnable {
    public final JSONObject json;

    public JsonRunnable(JSONObject json) {
        this.json = json;
    }

    @Override
    public void run() {
        DialogActions.dispatch(DialogActions.prepare(this.json, ""));
    }
}
