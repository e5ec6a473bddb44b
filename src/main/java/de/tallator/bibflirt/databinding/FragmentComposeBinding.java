package de.tallator.bibflirt.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import org.jetbrains.annotations.NotNull;

/**
 * The note editor of the compose screens (layout fragment_compose_note), built by
 * ComposeBaseFragment.ViewBinder from views it looked up itself. The gender buttons are named by
 * the screens both ways: men / maleBtn / menBtn, women / femaleBtn / womenBtn, both / bothBtn (the
 * personal note hides it: hiddenView); the send button is also the "next" button.
 */
public final class FragmentComposeBinding implements ViewBinding {

    @NotNull
    public final ConstraintLayout rootView;

    @NotNull
    public final Button both;

    @NotNull
    public final Button guidelinesBtn;

    @NotNull
    public final Button locationTv;

    @NotNull
    public final Button men;

    @NotNull
    public final EditText messageEt;

    @NotNull
    public final Button sendBtn;

    @NotNull
    public final WebView webView;

    @NotNull
    public final Button women;

    public FragmentComposeBinding(@NotNull ConstraintLayout rootView, @NotNull Button both,
            @NotNull Button guidelinesBtn, @NotNull Button locationTv, @NotNull Button men,
            @NotNull EditText messageEt, @NotNull Button sendBtn, @NotNull WebView webView,
            @NotNull Button women) {
        this.rootView = rootView;
        this.both = both;
        this.guidelinesBtn = guidelinesBtn;
        this.locationTv = locationTv;
        this.men = men;
        this.messageEt = messageEt;
        this.sendBtn = sendBtn;
        this.webView = webView;
        this.women = women;
    }

    @NotNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NotNull
    public Button getMaleBtn() {
        return men;
    }

    @NotNull
    public Button getMenBtn() {
        return men;
    }

    @NotNull
    public Button getFemaleBtn() {
        return women;
    }

    @NotNull
    public Button getWomenBtn() {
        return women;
    }

    @NotNull
    public Button getBothBtn() {
        return both;
    }

    @NotNull
    public Button getHiddenView() {
        return both;
    }

    @NotNull
    public Button getNextButton() {
        return sendBtn;
    }
}
