package Utils;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Closes the soft keyboard when the user touches anything that is not a text field.
 */
public class HideSoftKeyboard {

    /**
     * Walks the view tree from the given view. Every view except EditTexts gets a touch listener
     * that hides the keyboard and lets the touch go on (it returns false), so clicks still work.
     * Views added later are not covered.
     */
    public static void setupUI(View view, final Activity activity) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(activity);
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setupUI(((ViewGroup) view).getChildAt(i), activity);
            }
        }
    }

    private static void hideSoftKeyboard(Activity activity) {
        View aFocusView = activity.getCurrentFocus();
        if (aFocusView != null) {
            InputMethodManager aManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            aManager.hideSoftInputFromWindow(aFocusView.getWindowToken(), 0);
        }
    }
}
