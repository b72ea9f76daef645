/*
 * Builds and shows a confirmation-style dialog with an optional title, message and up to two
 * buttons. Callers fill a Builder and call build(), which copies every builder field into the
 * dialog. Views exist only once onCreate runs on the first show. At that point each part whose
 * text is null or empty is hidden, the window is sized to 80% of the screen width, and the
 * cancelable flag is applied. Button taps go to the listeners set on the builder, and the dialog
 * is passed in so the listener can dismiss it.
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

public class JoyLuckyDialog extends BaseDialog {

    private String mTitle;
    private String mMessage;
    private String mNegative;
    private String mPositive;
    private boolean mCancelable;

    private Context context;
    private OnNegativeClickListener mOnNegativeClickListener;
    private OnPositiveClickListener mOnPositiveClickListener;
    private TextView mTvTitle;
    private TextView mTvMessage;
    private Button mBtnNegative;
    private Button mBtnPositive;

    /**
     * Private, so the only way in is Builder.build(). The values are taken from the builder once
     * here, so later changes to the builder do not reach a dialog that has already been built.
     */
    private JoyLuckyDialog(Builder builder) {
        super(builder.context, R.style.DialogStyle);
        this.context = builder.context;
        this.mTitle = builder.title;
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

        // Inflated with no parent, so the layout's root layout parameters are ignored. The window
        // width is set explicitly just below.
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_joy_lucky, null);
        setContentView(rootView);

        mTvTitle = rootView.findViewById(R.id.tv_dialog_title);
        mTvMessage = rootView.findViewById(R.id.tv_dialog_message);
        mBtnNegative = rootView.findViewById(R.id.btn_dialog_negative);
        mBtnPositive = rootView.findViewById(R.id.btn_dialog_positive);

        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            // Takes 80% of the screen width and truncates it to an int. For example, a 1080 px
            // wide screen gives 864 px.
            layoutParams.width = (int) (Utils.getScreenWidth(rootView.getContext()) * 0.8f);
            dialogWindow.setAttributes(layoutParams);
        }

        // A null or empty title hides the view with GONE, so it takes no space and the message
        // moves up.
        if (!CommonUtils.isNullOrEmpty(mTitle)) {
            mTvTitle.setVisibility(View.VISIBLE);
            mTvTitle.setText(mTitle);
        } else {
            mTvTitle.setVisibility(View.GONE);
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
            // The dialog does not dismiss itself on a tap. It stays open unless the listener
            // dismisses it, and with no listener the tap does nothing.
            mBtnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnNegativeClickListener != null) {
                        mOnNegativeClickListener.onNegativeClicked(JoyLuckyDialog.this);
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
                        mOnPositiveClickListener.onPositiveClicked(JoyLuckyDialog.this);
                    }
                }
            });
        } else {
            mBtnPositive.setVisibility(View.GONE);
        }

        // One flag controls both the back key and taps outside the window. It defaults to true in
        // the builder.
        setCancelable(mCancelable);
        setCanceledOnTouchOutside(mCancelable);
    }

    /**
     * Returns null until the dialog has been shown once, because onCreate is what looks up this
     * view.
     */
    public TextView getMessageTextView() {
        return mTvMessage;
    }

    /**
     * Every field is optional. Unset texts stay null, which hides the matching view, and
     * cancelable starts as true.
     */
    public static class Builder {

        private Context context;
        private String title;
        private String message;
        private String negative;
        private String positive;
        private boolean cancelable = true;

        private OnNegativeClickListener onNegativeClickListener;
        private OnPositiveClickListener onPositiveClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The button label and its listener are set together. If the label is null or empty, the
         * button is hidden and the listener is never reached.
         */
        public Builder setNegative(String negative, OnNegativeClickListener listener) {
            this.negative = negative;
            this.onNegativeClickListener = listener;
            return this;
        }

        public Builder setPositive(String positive, OnPositiveClickListener listener) {
            this.positive = positive;
            this.onPositiveClickListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public JoyLuckyDialog build() {
            return new JoyLuckyDialog(this);
        }
    }

    /**
     * Receives the dialog as a DialogInterface, so the handler can call dismiss or cancel on it.
     */
    public interface OnNegativeClickListener {
        void onNegativeClicked(DialogInterface dialog);
    }

    public interface OnPositiveClickListener {
        void onPositiveClicked(DialogInterface dialog);
    }
}
