package app.binding;

import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import org.jetbrains.annotations.NotNull;

/**
 * The report-user dialog (layout dialogfragment_report_user), built by DialogFragmentReportUser from views it looked up itself.
 */
public final class ReportUserBinding implements ViewBinding {

    @NotNull
    public final FrameLayout rootView;

    @NotNull
    public final ImageView closeBtn;

    @NotNull
    public final Button reason6;

    @NotNull
    public final Button reason7;

    @NotNull
    public final Button reason8;

    @NotNull
    public final Button reason8Cancel;

    @NotNull
    public final Button reason8Send;

    @NotNull
    public final Button reason9;

    @NotNull
    public final EditText reasonEt;

    @NotNull
    public final LinearLayout reasonsLl;

    @NotNull
    public final TextView reportDescription;

    @NotNull
    public final TextView reportTitle;

    @NotNull
    public final ImageView warningIcon;

    public ReportUserBinding(@NotNull FrameLayout rootView, @NotNull ImageView closeBtn, @NotNull Button reason6, @NotNull Button reason7, @NotNull Button reason8, @NotNull Button reason8Cancel, @NotNull Button reason8Send, @NotNull Button reason9, @NotNull EditText reasonEt, @NotNull LinearLayout reasonsLl, @NotNull TextView reportDescription, @NotNull TextView reportTitle, @NotNull ImageView warningIcon) {
        this.rootView = rootView;
        this.closeBtn = closeBtn;
        this.reason6 = reason6;
        this.reason7 = reason7;
        this.reason8 = reason8;
        this.reason8Cancel = reason8Cancel;
        this.reason8Send = reason8Send;
        this.reason9 = reason9;
        this.reasonEt = reasonEt;
        this.reasonsLl = reasonsLl;
        this.reportDescription = reportDescription;
        this.reportTitle = reportTitle;
        this.warningIcon = warningIcon;
    }

    @Override @NotNull
    public FrameLayout getRoot() {
        return rootView;
    }
}
