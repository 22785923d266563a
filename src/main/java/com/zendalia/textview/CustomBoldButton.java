/*
 * Button that draws its label in the bundled OpenSans bold font, applied from every constructor so
 * buttons inflated from XML and buttons created in code look the same.
 */
package com.zendalia.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class CustomBoldButton extends AppCompatButton {

    public CustomBoldButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomBoldButton(Context context) {
        super(context);
        init();
    }

    public CustomBoldButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The asset is loaded again for each button; a missing font file makes createFromAsset
        // throw, and the view fails to construct.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Bold.ttf");
        setTypeface(tf);
    }
}
