package com.zendalia.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class AmericanRegularTextview extends AppCompatTextView {

    public AmericanRegularTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AmericanRegularTextview(Context context) {
        super(context);
        init();
    }

    public AmericanRegularTextview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called from every constructor, so the font applies whether the view is inflated or built in
     * code.
     */
    private void init() {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        setTypeface(tf);
    }
}
