/*
 * A dialog click listener holding a JSON object; every click, whichever button, prepares that
 * object with an empty second argument and dispatches it through DialogActions.
 */
package app.dialog2;

import android.content.DialogInterface;

import org.json.JSONObject;

public final class JsonDialogClickListener implements DialogInterface.OnClickListener {
    public final JSONObject json;

    public JsonDialogClickListener(JSONObject json) {
        this.json = json;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DialogActions.dispatch(DialogActions.prepare(this.json, ""));
    }
}
