package com.sonyericsson.android.camera.view;

import android.widget.CompoundButton;
import android.widget.TextView;

/**
 *
 * The class to the listener when the GPS checkbox status changed.
 *
 */
class GpsCheckBoxListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Optional listener that is notified after the message text is updated.
     */
    private CompoundButton.OnCheckedChangeListener mListener = null;
    private TextView mTextView;
    private int mMsg;

    /**
     * Constructor.
     *
     * @param listener
     *            OnCheckedChangeListener
     * @param notif
     *            TextView to display the help message to the user
     * @param message
     *            String ID for the message
     */
    public GpsCheckBoxListener(CompoundButton.OnCheckedChangeListener listener, TextView notif, int message) {
        mListener = listener;
        mTextView = notif;
        mMsg = message;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Shows the message while checked and clears it when unchecked. Either the text view or
        // the wrapped listener may be null.
        if (mTextView != null) {
            if (isChecked) {
                mTextView.setText(mMsg);
            } else {
                mTextView.setText("");
            }
        }
        if (mListener != null) {
            mListener.onCheckedChanged(buttonView, isChecked);
        }
    }
}
