/*
 * Builds and shows a dialog with an optional message and up to two buttons, and no title. It is
 * configured through a Builder whose build() copies every field into the dialog. Its views are
 * created in onCreate on the first show. At that point a null or empty message or button label
 * hides that view, the window is sized to 70% of the screen width, and the cancelable flag is
 * applied. Button taps are forwarded to the listeners set on the builder, and the dialog itself is
 * passed in so the listener decides whether to dismiss it.
 */
package com.elvato.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.elvato.android.R;
import com.elvato.android.utils.CommonUtils;
import com.elvato.android.utils.Utils;

public class ToRetain extends BaseDialog {
    private String mMessage;
    private String mNegative;
    private String mPositive;
    private boolean mCancelable;

    private Context context;
    private OnNegativeClickListener mOnNegativeClickListener;
    private OnPositiveClickListener mOnPositiveClickListener;
    private TextView mTvMessage;
    private Button mBtnNegative;
    private Button mBtnPositive;

    /**
     * Public, unlike the builder-only constructor in the title dialog, so it can be called
     * directly with a builder. The values are read from the builder only at this point.
     */
    public ToRetain(Builder builder) {
        super(builder.context, R.style.DialogStyle);
        this.context = builder.context;
        this.mMessage = builder.message;
        this.mNegative = builder.negative;
        this.mPositive = builder.positive;
        this.mCancelable = builder.cancelable;
        this.mOnNegativeClickListener = builder.onNegativeClickListener;
        this.mOnPositiveClickListener = builder.onPositiveClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_to_retain, null);
        setContentView(rootView);

        // These ids belong to this dialog's own layout and differ from those of the title dialog.
        mTvMessage = rootView.findViewById(R.id.tv_dialog2_message);
        mBtnNegative = rootView.findViewById(R.id.btn_dialog2_negative);
        mBtnPositive = rootView.findViewById(R.id.btn_dialog2_positive);

        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            // Takes 70% of the screen width and truncates it to an int. For example, a 1080 px
            // wide screen gives 756 px.
            layoutParams.width = (int) (Utils.getScreenWidth(rootView.getContext()) * 0.7f);
            dialogWindow.setAttributes(layoutParams);
        }

        if (!CommonUtils.isNullOrEmpty(mMessage)) {
            mTvMessage.setVisibility(View.VISIBLE);
            mTvMessage.setText(mMessage);
        } else {
            mTvMessage.setVisibility(View.GONE);
        }

        if (!CommonUtils.isNullOrEmpty(mNegative)) {
            mBtnNegative.setVisibility(View.VISIBLE);
            mBtnNegative.setText(mNegative);
            // A tap does not close the dialog. Only the listener can dismiss it, and if no
            // listener was given the tap has no effect.
            mBtnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnNegativeClickListener != null) {
                        mOnNegativeClickListener.onNegativeClicked(ToRetain.this);
                    }
                }
            });
        } else {
            mBtnNegative.setVisibility(View.GONE);
        }

        if (!CommonUtils.isNullOrEmpty(mPositive)) {
            mBtnPositive.setVisibility(View.VISIBLE);
            mBtnPositive.setText(mPositive);
            mBtnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnPositiveClickListener != null) {
                        mOnPositiveClickListener.onPositiveClicked(ToRetain.this);
                    }
                }
            });
        } else {
            mBtnPositive.setVisibility(View.GONE);
        }

        // The same flag controls both back-key cancel and cancel on a tap outside the window.
        setCancelable(mCancelable);
        setCanceledOnTouchOutside(mCancelable);
    }

    public static class Builder {

        private Context context;

        private String message;
        private String negative;
        private String positive;
        /**
         * Defaults to true, so the dialog can be cancelled unless the caller sets this to false.
         */
        private boolean cancelable = true;

        private OnNegativeClickListener onNegativeClickListener;
        private OnPositiveClickListener onPositiveClickListener;

        public Builder(Context context) {
            this.context = context;
        }


        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setNegative(String negative, OnNegativeClickListener listener) {
            this.negative = negative;
            this.onNegativeClickListener = listener;
            return this;
        }

        /**
         * The label and listener are stored together. A null or empty label hides the button, and
         * then the listener is never called.
         */
        public Builder setPositive(String positive, OnPositiveClickListener listener) {
            this.positive = positive;
            this.onPositiveClickListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ToRetain build() {
            return new ToRetain(this);
        }
    }

    public interface OnNegativeClickListener {
        void onNegativeClicked(DialogInterface dialog);
    }

    /**
     * Gets the dialog as a DialogInterface so the handler can dismiss or cancel it after acting on
     * the choice.
     */
    public interface OnPositiveClickListener {
        void onPositiveClicked(DialogInterface dialog);
    }

}
