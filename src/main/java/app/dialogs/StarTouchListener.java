/*
 * Touch listener whose kind field chooses its role. Kind 0 drives the star rating on the app-rater
 * dialog: pressing a star sets a zero-based rating, and releasing inside the touched view marks
 * the dialog as rated and posts a follow-up task. Any other kind hides the keyboard for the place
 * picker and lets the event carry on.
 */
package app.dialogs;

import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.w1_2;

import app.core.UtilsKt;
import de.tallator.bibflirt.R;
import de.tallator.bibflirt.ui.places.PlacePickerActivity;

import kotlin.jvm.internal.Intrinsics;

public final class StarTouchListener implements View.OnTouchListener {
    public final Object target;
    public final int kind;

    public StarTouchListener(Object object,int kind) {
        this.kind = kind;
        this.target = object;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (kind){
            case 0:{
                int id;
                AppRaterDialogFragment appRaterDialogFragment=(AppRaterDialogFragment) target;
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN){
                    switch(view.getId()){
                        // Star ids map to ratings 0 to 4, so star3 gives 2. A view with any other
                        // id leaves the rating unchanged.
                        case R.id.star1:
                            appRaterDialogFragment.setRating(0);
                            break;
                        case R.id.star2:
                            appRaterDialogFragment.setRating(1);
                            break;
                        case R.id.star3:
                            appRaterDialogFragment.setRating(2);
                            break;
                        case R.id.star4:
                            appRaterDialogFragment.setRating(3);
                            break;
                        case R.id.star5:
                            appRaterDialogFragment.setRating(4);
                            break;
                    }
                }else if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                    // Event coordinates are relative to the view, so a release counts only if x
                    // lies in 0..width and y in 0..height. For example, on a star 48 pixels wide,
                    // x = 50 is ignored.
                    int width=view.getWidth();
                    id=(int) motionEvent.getX();
                    if(!(id >= 0 && id <= width)){
                        return true;
                    }
                    int height=view.getHeight();
                    id=(int) motionEvent.getY();
                    if(id >= 0 && id <= height){
                        appRaterDialogFragment.wasRated=true;
                        // Posted to the view's queue, so it runs after this touch callback returns
                        // rather than inside it.
                        view.post(new w1_2(appRaterDialogFragment,6));
                    }
                }
                // Returning true consumes every event of this kind, including moves and cancels.
                return true;
            }
            default:{
                PlacePickerActivity placePickerActivity=(PlacePickerActivity) target;
                Intrinsics.checkNotNullParameter(placePickerActivity, "this$0");
                UtilsKt.hideKeyboard(placePickerActivity);
                // Returning false lets the touched view continue its normal handling after the
                // keyboard is hidden.
                return false;
            }
        }
    }
}
