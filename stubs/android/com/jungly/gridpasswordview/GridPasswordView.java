// Stand-in for com.jungly.gridpasswordview.GridPasswordView (grid code input library, not served):
// a plain text field of fixed length (9, the stub server's bike numbers).
package com.jungly.gridpasswordview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The library's GridPasswordView is a LinearLayout of digit cells whose count comes from a layout
 * attribute; this stub is a single EditText with the length fixed below.
 */
public class GridPasswordView extends EditText {

    private static final int PASSWORD_LENGTH = 9;

    public interface OnPasswordChangedListener {
        void onTextChanged(String psw);

        void onInputFinish(String psw);
    }

    private OnPasswordChangedListener mListener;

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        setPasswordVisibility(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mListener != null) {
                    String psw = s.toString();
                    mListener.onTextChanged(psw);
                    if (psw.length() == PASSWORD_LENGTH) {
                        mListener.onInputFinish(psw);
                    }
                }
            }
        });
    }

    public String getPassWord() {
        return getText().toString();
    }

    /**
     * true shows the digits, false hides them as a password.
     */
    public void setPasswordVisibility(boolean visible) {
        setInputType(InputType.TYPE_CLASS_NUMBER | (visible
                ? InputType.TYPE_NUMBER_VARIATION_NORMAL
                : InputType.TYPE_NUMBER_VARIATION_PASSWORD));
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        mListener = listener;
    }
}
