/*
 * Text field that uses the bundled OpenSans regular font. When a keyboard connects, it turns most
 * action types into Done and keeps the action key shown even for multi-line input.
 */
package com.zendalia.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

public class EditTextMultiLine extends AppCompatEditText {

    public EditTextMultiLine(Context context) {
        super(context);
        init();
    }

    public EditTextMultiLine(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextMultiLine(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        setTypeface(tf);

    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        // super fills editorInfo first, so the changes below override what the base view set.
        InputConnection conn = super.onCreateInputConnection(editorInfo);
        // The test below catches any action sharing a bit with DONE (6). For example NEXT is 5,
        // and 5 & 6 = 4, so it becomes DONE; NONE (1) and unspecified (0) pass through unchanged.
        int imeActions = editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION;
        if ((imeActions & EditorInfo.IME_ACTION_DONE) != 0) {
            // clear the existing action
            editorInfo.imeOptions ^= imeActions;
            // set the DONE action
            editorInfo.imeOptions |= EditorInfo.IME_ACTION_DONE;
        }
        // Multi-line text views set this flag so Enter inserts a newline; clearing it makes the
        // keyboard show the action key instead.
        if ((editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            editorInfo.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        return conn;
    }

}
