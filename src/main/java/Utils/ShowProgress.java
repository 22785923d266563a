package Utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner dialog that blocks the screen while a request runs. Each instance shows one dialog at
 * a time.
 */
public class ShowProgress {

    private Dialog myDialog;

    /**
     * Shows the spinner over the given screen. It cannot be cancelled by the user; hideProgress
     * closes it. A call while it already shows does nothing.
     */
    public void showProgress(Context context) {
        if (isProgressShowing()) {
            return;
        }
        myDialog = new Dialog(context);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(new ProgressBar(context));
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.setCancelable(false);
        myDialog.show();
    }

    /**
     * Closes the spinner; does nothing when none shows.
     */
    public void hideProgress() {
        if (isProgressShowing()) {
            myDialog.dismiss();
        }
        myDialog = null;
    }

    public boolean isProgressShowing() {
        return myDialog != null && myDialog.isShowing();
    }
}
