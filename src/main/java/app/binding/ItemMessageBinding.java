package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import de.tallator.bibflirt.R;

/**
 * Written for the build: the binding of item_message (a quoted message bubble). inflate does not
 * attach the row; the caller adds root to the parent itself.
 */
public final class ItemMessageBinding implements ViewBinding {
    @NonNull public final View root;
    @NonNull public final TextView text;

    public ItemMessageBinding(@NonNull View root, @NonNull TextView text) {
        this.root = root;
        this.text = text;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }

    @NonNull
    public static ItemMessageBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_message, parent, false);
        TextView text = root.findViewById(R.id.text);
        if (text == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(R.id.text));
        }
        return new ItemMessageBinding(root, text);
    }
}
