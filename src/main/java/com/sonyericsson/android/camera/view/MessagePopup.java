package com.sonyericsson.android.camera.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sonyericsson.android.camera.CameraActivity;
import com.sonyericsson.android.camera.R;
import com.sonyericsson.android.camera.SelfTimer;

/**
 * This class handles display of alert.popup
 */
public class MessagePopup {
    private static final String TAG = "MessagePopup";
    private Context mContext;
    private Toast mToast = null;
    private Toast mZoomToast = null;
    private SelfTimer mZoomMessageTimer = null;
    /**
     * The no-argument Handler binds to the looper of the thread that runs the constructor, so this
     * object must be created on a thread with a looper, normally the UI thread. Zoom timeouts are
     * handled on that thread.
     */
    private Handler mZoomMessageHandler = new ZoomMessageHandler();
    private DialogInterface.OnCancelListener mExitMethod;
    private AlertDialog mMemoryErrorPopup;
    private AlertDialog mDeviceErrorPopup;
    private ProgressDialog mWaitOrCancelPopup;
    /**
     * This handler also binds to the constructing thread's looper. When the wait popup's timeout
     * fires, the popup is cancelled on that thread.
     */
    private TimerHandler mWaitOrCancelPopupTimerHandler = new TimerHandler();
    private SelfTimer mWaitOrCancelPopupTimer = null;
    private AlertDialog mDialogOk = null;
    private AlertDialog mDialogOkCancel = null;
    private Dialog mDialogOkAndCheckable;
    private AlertDialog mSelectionButtons = null;
    private AlertDialog mSelectionStringArray = null;
    private AlertDialog mShareSelection = null;
    /**
     * One shared instance serves every dialog here, because the listener keeps no state.
     */
    private final DialogInterface.OnKeyListener mKeyEventKiller = new KeyEventKiller();
    // Font sizes of the geotag dialog
    public static final float TEXTSIZE_GEOTAG_DIALOG_HEADER = 14.0f;
    public static final float TEXTSIZE_GEOTAG_DIALOG_CHECKBOX = 14.0f;
    public static final float TEXTSIZE_GEOTAG_DIALOG_FOOTER = 14.0f;


    /**
     * To destroy message popup.
     */
    public void release() {
        // The toast reference is only dropped here, not cancelled. A toast already on screen runs
        // its normal duration.
        mToast = null;
        if (mZoomToast != null) {
            mZoomToast.cancel();
            mZoomToast = null;
        }
        if (mZoomMessageTimer != null) {
            mZoomMessageTimer.cancel();
            mZoomMessageTimer = null;
        }
        if (mMemoryErrorPopup != null) {
            mMemoryErrorPopup.dismiss();
            mMemoryErrorPopup = null;
        }
        if (mDeviceErrorPopup != null) {
            mDeviceErrorPopup.dismiss();
            mDeviceErrorPopup = null;
        }
        if (mWaitOrCancelPopup != null) {
            mWaitOrCancelPopup.dismiss();
            mWaitOrCancelPopup = null;
        }
        if (mWaitOrCancelPopupTimer != null) {
            mWaitOrCancelPopupTimer.cancel();
            mWaitOrCancelPopupTimer = null;
        }
        if (mDialogOkAndCheckable != null) {
            mDialogOkAndCheckable.dismiss();
            mDialogOkAndCheckable = null;
        }
        if (mDialogOk != null) {
            mDialogOk.dismiss();
            mDialogOk = null;
        }
        if (mDialogOkCancel != null) {
            mDialogOkCancel.dismiss();
            mDialogOkCancel = null;
        }
        if (mSelectionButtons != null) {
            mSelectionButtons.dismiss();
            mSelectionButtons = null;
        }
        if (mSelectionStringArray != null) {
            mSelectionStringArray.dismiss();
            mSelectionStringArray = null;
        }
        if (mShareSelection != null) {
            mShareSelection.dismiss();
            mShareSelection = null;
        }
    }

    /**
     * To release the context.
     */
    public void releaseContext() {
        mContext = null;
    }

    /**
     * Constructor. must be used
     * @param context to set
     */
    public MessagePopup(Context context) {
        mContext = context;
        // An activity that implements OnCancelListener becomes the default exit action for
        // showErrorExit. setErrorExit can replace it later.
        if (mContext instanceof DialogInterface.OnCancelListener) {
            setErrorExit((DialogInterface.OnCancelListener)mContext);
        }
    }

    /**
     * Set the interface to exit application if error occurs
     * @param listener
     */
    public void setErrorExit(DialogInterface.OnCancelListener listener) {
        // This is read when showErrorExit builds its dialog. Changing it afterwards does not
        // affect a dialog that is already showing.
        mExitMethod = listener;
    }

    /**
     * Show message
     * @param msgId Message resource ID
     * @param duration Duration
     */
    public void showMessage(int msgId, int duration) {
        // The previous toast is cancelled first so messages replace each other instead of
        // queueing. This happens even when mContext is null and nothing new is shown.
        if (mToast != null) {
            mToast.cancel();
        }

        if (null != mContext) {
            mToast = Toast.makeText(mContext, msgId, duration);
            mToast.show();
        }
    }

    /**
     * show message on UI thread.
     * @param msgId Message resource ID
     * @param duration Duration
     */
    public void showMessageOnUiThread(final int msgId, final int duration) {
        ((CameraActivity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Like showMessage, but it requires mContext to be a non-null CameraActivity,
                // because the runnable is posted through it and casts it.
                if (mToast != null) {
                    mToast.cancel();
                }

                mToast = Toast.makeText((CameraActivity)mContext, msgId, duration);
                mToast.show();
            }
        });
    }

    /**
     * Show OK/Cancel dialog
     * @param textId Message
     * @param okTextId Display text of OK
     * @param canTextId Display text of Cancel
     * @param okListener Listener for OK button
     * @param cancelListener Listener for Cancel button
     * @param cancelOnCancelListener Listener for Cancel
     * @return Dialog
     */
    public Dialog showOkCancelReopenable(final int textId, final int okTextId, final int canTextId,
            final DialogInterface.OnClickListener okListener,
            final DialogInterface.OnClickListener cancelListener,
            final DialogInterface.OnCancelListener cancelOnCancelListener) {
        // Reopenable: an existing OK/Cancel dialog is dismissed and replaced, so the newest
        // message and listeners win.
        if (mDialogOkCancel != null) {
            mDialogOkCancel.dismiss();
            mDialogOkCancel = null;
        }

        AlertDialog.Builder ad = new AlertDialog.Builder(mContext);

        ad.setCancelable(true);
        ad.setMessage(textId);
        ad.setPositiveButton(okTextId, new OnClickWrapOkCancelListener(okListener));
        ad.setNegativeButton(canTextId, new OnClickWrapOkCancelListener(cancelListener));
        // Every path out of this dialog (OK, Cancel or back) clears mDialogOkCancel through the
        // wrappers, so the next call builds a fresh dialog.
        ad.setOnCancelListener(new OnCancelWrapOkCancelListener(cancelOnCancelListener));
        ad.setOnKeyListener(mKeyEventKiller);
        ad.create();
        mDialogOkCancel = ad.show();

        return mDialogOkCancel;
    }

    /**
     * Show the dialog.
     * @param textId Message
     * @param okTextId Display text of OK
     * @param listener Listener for OK button
     * @param dismissListener Listener for dismissing
     * @return Dialog
     */
    public Dialog showOk(final int textId, final int okTextId,
            DialogInterface.OnClickListener listener,
            DialogInterface.OnDismissListener dismissListener) {
        // Not reopenable: while a dialog is showing, the call returns it unchanged, and the new
        // text and listeners are ignored.
        if (mDialogOk == null) {
            ShowOkListener showOkListener = new ShowOkListener(listener, dismissListener);
            AlertDialog.Builder ad = new AlertDialog.Builder(mContext);

            ad.setCancelable(true);
            ad.setMessage(textId);
            ad.setPositiveButton(okTextId, showOkListener);
            ad.setOnKeyListener(mKeyEventKiller);
            ad.create();
            mDialogOk = ad.show();
            // The dismiss listener is attached to the shown dialog rather than the builder.
            // Pressing OK runs both onClick and onDismiss, so the auto-off timer is enabled twice
            // and mDialogOk is cleared twice.
            mDialogOk.setOnDismissListener(showOkListener);
        }

        return mDialogOk;
    }

    /**
     * Shows a dialog with a checkbox
     * @param textId Resource id of the text to show in the textview
     * @param checkTextId Resource id of the text of the checkbox
     * @param detailsTextId Resource id of the text shown in the end of
     * the dialog
     * @param okTextId The id for the okText
     * @param listener Callback OnClickListener for the OK button
     * @param clickListener Callback OnCheckedChangeListener for the checkbox
     * @return The created dialog.
     */
    public Dialog showOkAndCheckable(final int textId, final int checkTextId,
            final int detailsTextId, final int okTextId,
            final DialogInterface.OnClickListener listener,
            CompoundButton.OnCheckedChangeListener clickListener) {
        // Not reopenable: a second call while the dialog is up returns the existing one with its
        // original texts and listeners.
        if (mDialogOkAndCheckable == null) {
            AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
            ad.setCancelable(true);
            ad.setView(createGeotagDialog(
                    textId, checkTextId, detailsTextId, clickListener));
            ad.setPositiveButton(okTextId, new OnClickWrapOkAndCheckableListener(listener));
            // Cancelling invokes no caller listener. It only re-enables the auto-off timer and
            // clears the field.
            ad.setOnCancelListener(new OnCancelOkAndCheckableListener());
            ad.setOnKeyListener(mKeyEventKiller);
            ad.create();
            mDialogOkAndCheckable = ad.show();
        }
        return mDialogOkAndCheckable;
    }

    /**
     * Construct the view of the allow GPS dialog
     * @param textId Resource id of the text to show in the textview
     * @param checkTextId Resource id of the text of the checkbox
     * @param detailsTextId Resource id of the text shown in the end of
     * the dialog
     * @param listener Callback OnCheckedChangeListener for the checkbox
     * @return The created view of the dialog.
     */
    private View createGeotagDialog(int textId, int checkTextId, int detailsTextId,
            CompoundButton.OnCheckedChangeListener listener) {

        // Create header text view
        TextView textviewHeader = new TextView(mContext);
        textviewHeader.setText(textId);
        textviewHeader.setTextSize(TEXTSIZE_GEOTAG_DIALOG_HEADER);

        // The Rect is used only as four padding values (left, top, right, bottom). For example,
        // 20/0/10/0 gives 20 px on the left and 10 px on the right.
        ViewGroup rl_header = createCustomizedTextView(
                textId,
                textviewHeader,
                new Rect(20, 0, 10, 0));
        rl_header.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        TextView footerView = new TextView(mContext);
        footerView.setText("");
        footerView.setTextSize(TEXTSIZE_GEOTAG_DIALOG_FOOTER);
        // The footer starts with no text. The checkbox listener is handed the footer view and
        // detailsTextId, so it controls what the footer shows.
        GpsCheckBoxListener checkBoxListener = new GpsCheckBoxListener(
                listener, footerView, detailsTextId);

        ViewGroup rl_checkbox = createCheckBoxView(
                checkTextId,
                checkBoxListener,
                textviewHeader.getTextColors());
        rl_checkbox.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        ViewGroup rl_footer =  createCustomizedTextView(
                detailsTextId,
                footerView,
                new Rect(30, 0, 20, 0));
        rl_footer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        LinearLayout geotagDialog = new LinearLayout(mContext);
        geotagDialog.setOrientation(LinearLayout.VERTICAL);
        geotagDialog.addView(rl_header);
        geotagDialog.addView(rl_checkbox);
        geotagDialog.addView(rl_footer);
        return geotagDialog;
    }

    private ViewGroup createCheckBoxView(int checkTextId, CompoundButton.OnCheckedChangeListener l
            , ColorStateList color) {

        // Create the check box
        CheckBox image = new CheckBox(mContext);
        android.widget.RelativeLayout.LayoutParams image_params =
                new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, which turns the vertical-centering rule on.
        image_params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        image.setLayoutParams(image_params);
        image.setOnCheckedChangeListener(l);
        image.setText(checkTextId);
        image.setTextSize(TEXTSIZE_GEOTAG_DIALOG_CHECKBOX);
        image.setTextColor(color.getDefaultColor());

        // Fill relativelayout
        RelativeLayout checkBox = new RelativeLayout(mContext);
        checkBox.setPadding(20, 10, 10, 10);
        checkBox.addView(image);

        return checkBox;
    }

    private ViewGroup createCustomizedTextView(int headingId, TextView v, Rect padding) {
        // Create RelativeLayout, which deals with padding
        RelativeLayout rl = new RelativeLayout(mContext);
        rl.setPadding(padding.left, padding.top, padding.right, padding.bottom);

        // Fill relativelayout
        rl.addView(v);

        return rl;
    }

    /**
     * Show wait message with Cancel
     * @param textId Message
     * @param canTextId Display text of Cancel
     * @param cancelListener Listener for cancel button
     * @param cancelOnCancelListener Listener for Cancel key
     * @param timeout timeout
     * @return Dialog
     */
    public Dialog showWaitOrCancelWithTimeout(final int textId, final int canTextId,
            final DialogInterface.OnClickListener cancelListener,
            final DialogInterface.OnCancelListener cancelOnCancelListener, final int timeout) {
        // Not reopenable: while the wait popup exists, the call returns it, and no second timer is
        // started.
        if (mWaitOrCancelPopup == null) {
            ProgressDialog progressDialog = new ProgressDialog(mContext);

            progressDialog.setCancelable(true);
            progressDialog.setMessage(mContext.getResources().getText(textId));
            progressDialog.setIndeterminate(true);
            // Wrap the listeners, which are specified as parameters
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, mContext
                    .getResources().getText(canTextId), new OnClickWrapListenerForCancelTimeout(
                            cancelListener));
            progressDialog.setOnCancelListener(new OnCancelWrapListenerWithTimeout(
                    cancelOnCancelListener));

            // A timeout of -1 means wait without limit. Any other value arms a timer, and
            // TimerHandler cancels the popup when it fires. That cancel goes through
            // OnCancelWrapListenerWithTimeout to cancelOnCancelListener.
            if (timeout != -1) {
                mWaitOrCancelPopupTimer = new SelfTimer(timeout, timeout,
                        mWaitOrCancelPopupTimerHandler, "showWaitOrCancel Timer");

                mWaitOrCancelPopupTimer.start();
            } else {
                // The field is cleared so that the cancel wrappers never stop a timer left from an
                // earlier popup.
                mWaitOrCancelPopupTimer = null;
            }

            // Shows dialog
            mWaitOrCancelPopup = progressDialog;
            mWaitOrCancelPopup.show();
        }

        return mWaitOrCancelPopup;
    }

    /**
     * Show the wait dialog.
     * @param textId dialog message.
     * @return dialog.
     */
    public Dialog showWait(final int textId) {
        // This dialog is not tracked in a field, and back cannot cancel it. The caller owns the
        // returned dialog and must dismiss it.
        ProgressDialog progressDialog = new ProgressDialog(mContext);

        progressDialog.setCancelable(false);
        progressDialog.setMessage(mContext.getResources().getText(textId));
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * To show error message with OK button
     * @param msgId Message
     * @return Dialog
     */
    public Dialog showErrorOk(int msgId) {

        // Without a context, the call returns whatever popup is already stored, which may be null.
        // A finishing activity gets no dialog at all.
        if (null == mContext) {
            return mMemoryErrorPopup;
        } else if (((CameraActivity)mContext).isFinishing()) {
            return null;
        }

        // Only one memory error popup exists at a time. A repeat call returns it, but the msgId of
        // the repeat call is not shown.
        if (mMemoryErrorPopup == null) {
            AlertDialog.Builder ad = new AlertDialog.Builder(mContext);

            ad.setMessage(mContext.getResources().getText(msgId));
            ad.setCancelable(true);

            // Set OK Message
            CharSequence keyTextOk = mContext.getResources().getText(
                    R.string.cam_strings_error_ok_txt);

            ad.setPositiveButton(keyTextOk,
                    new OnClickWrapListener(new OnClickErrorOkListenerImpl()));
            ad.setOnCancelListener(new OnCancelErrorOkListenerImpl());
            ad.setOnKeyListener(mKeyEventKiller);
            ad.create();
            mMemoryErrorPopup = ad.show();
        }

        ((CameraActivity)mContext).disableAutoOffTimer();

        return mMemoryErrorPopup;
    }

    /**
     * To show error meassage which exit application after cancel
     * @param resId Message
     * @return Dialog
     */
    public Dialog showErrorExit(int resId) {
        // At most one device error popup exists. With a null context and no existing popup,
        // nothing is shown and null is returned.
        if (mDeviceErrorPopup == null) {
            if (mContext != null) {
                AlertDialog.Builder ad = new AlertDialog.Builder(mContext);

                ad.setMessage(mContext.getResources().getText(resId));
                ad.setCancelable(true);
                // The exit listener is captured now. mExitMethod may be null, and then cancelling
                // only re-enables the auto-off timer.
                ad.setOnCancelListener(new OnCancelWrapErrorExitListener(mExitMethod));
                ad.setOnKeyListener(mKeyEventKiller);

                ad.create();

                mDeviceErrorPopup = ad.show();
            }
        }

        // As with showErrorOk, the auto-off timer is disabled on every call while a context is
        // present.
        if (null != mContext) {
            ((CameraActivity)mContext).disableAutoOffTimer();
        }

        return mDeviceErrorPopup;
    }

    /**
     *  To show error meassage, it cannot cancel
     * @param resId Message
     * @return Dialog
     */
    public UncancelableDialog showErrorUncancelable(int resId) {
        UncancelableDialog ad = null;

        // Returns null when there is no context. The dialog is not tracked here, so the caller
        // must dismiss it.
        if (null != mContext) {
            ad = new UncancelableDialog(mContext);

            ad.setMessage(mContext.getResources().getText(resId));
            ad.show();
        }
        return ad;
    }

    /**
     * An alert that back cannot close. The back key-up is forwarded to the activity instead, so
     * the activity still decides what back means.
     */
    private class UncancelableDialog extends AlertDialog {
        protected UncancelableDialog(Context context) {
            super(context);
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Pass the back key to the activity.
                return ((CameraActivity)MessagePopup.this.mContext).onKeyUp(keyCode, event);
            } else {
                return super.onKeyUp(keyCode, event);
            }
        }

        @Override
        public void onBackPressed() {
            // Do nothing when back key pressed.
        }
    }

    /**
     * Shows a list of buttons to select from. The list is an alternate view of
     * the list of strings.
     * @param selectListener is the callback when an item is clicked.
     * @param cancelListener is the callback when cancel is pressed.
     * @param items the strings (resources) to choose from.
     * @return the created dialog
     */
    public Dialog showSelectionButtonsReopenable(
            final DialogInterface.OnClickListener selectListener,
            final DialogInterface.OnCancelListener cancelListener, final int... items) {
        // Reopenable: any earlier selection dialog is dismissed before the new one is built.
        if (mSelectionButtons != null) {
            mSelectionButtons.dismiss();
            mSelectionButtons = null;
        }

        // Resource ids are resolved to text in the given order, so the index passed to
        // selectListener matches the position in items. An empty items array gives an empty list.
        final CharSequence[] textItems = new CharSequence[items.length];
        final Resources res = mContext.getResources();
        final int length = items.length;
        for (int i = 0; i < length; i++) {
            textItems[i] = res.getText(items[i]);
        }

        AlertDialog.Builder ad = new AlertDialog.Builder(mContext);

        ad.setCancelable(true);
        ad.setItems(textItems, new OnClickWrapSelectionSetAsListener(selectListener));
        ad.setOnCancelListener(new OnCancelWrapSelectionSetAsListener(cancelListener));
        mSelectionButtons = ad.show();

        return mSelectionButtons;
    }

    /**
     * Show the chooser for opening the photo/video in other application.
     * @param selectListener An OnClickListener object.
     * @param cancelListener An OnCancelListener object.
     * @param listAdapter A list adapter include the name of application.
     * @return A AlertDialog object.
     */
    public Dialog showShareSelectionReopenable(
            final DialogInterface.OnClickListener selectListener,
            final DialogInterface.OnCancelListener cancelListener, ListAdapter listAdapter) {
        if (mShareSelection != null) {
            mShareSelection.dismiss();
            mShareSelection = null;
        }
        // Reopenable: an earlier share chooser is dismissed before the new one is built. Item
        // indexes follow listAdapter's order.
        AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
        ad.setTitle(mContext.getText(17040173));
        ad.setCancelable(true);
        ad.setAdapter(listAdapter, new OnClickWrapSelectionShareListener(selectListener));
        ad.setOnCancelListener(new OnCancelWrapSelectionShareListener(cancelListener));
        mShareSelection = ad.show();

        return mShareSelection;
    }

    /**
     * Shows a list of buttons to select from. The list is displayed with text
     * and can be of variable length.
     * @param selectListener is the callback when an item is clicked.
     * @param cancelListener is the callback when cancel is pressed.
     * @param adapter is the adapter displayed as list items.
     * @return the created dialog
     */
    public Dialog showSelectionStringArrayReopenable(
            final DialogInterface.OnClickListener selectListener,
            final DialogInterface.OnCancelListener cancelListener,
            final ArrayAdapter<String> adapter) {
        // Reopenable: an earlier list dialog is dismissed first. Click indexes are positions in
        // adapter.
        if (mSelectionStringArray != null) {
            mSelectionStringArray.dismiss();
            mSelectionStringArray = null;
        }

        AlertDialog.Builder ad = new AlertDialog.Builder(mContext);

        ad.setCancelable(true);
        ad.setAdapter(adapter, new OnClickWrapSelectionNameTagListener(selectListener));
        ad.setOnCancelListener(new OnCancelWrapSelectionNameTagListener(cancelListener));
        mSelectionStringArray = ad.show();

        return mSelectionStringArray;
    }

    /**
     * Show the zoom message
     * @param resId Resource ID
     * @param duration Duration
     */
    public void showZoomMessage(final int resId,
            final int duration) {
        // The message only starts while no zoom toast is active. Repeated calls during the 2500 ms
        // window neither restart the timer nor extend the toast.
        if (mZoomToast == null && null != mContext) {
            mZoomToast = Toast.makeText(mContext, resId, duration);
            if (mZoomMessageTimer != null) {
                mZoomMessageTimer.cancel();
                mZoomMessageTimer = null;
            }
            // 2500 ms after showing, the timer's message reaches ZoomMessageHandler, which calls
            // hideZoomMessage to cancel the toast and clear both fields.
            final int timeout = 2500;
            mZoomMessageTimer = new SelfTimer(timeout, timeout,
                    mZoomMessageHandler, "ZoomMessage");
            mZoomMessageTimer.start();
            mZoomToast.show();
        }
    }

    /**
     * Hide the zoom message
     */
    public void hideZoomMessage() {
        // The toast and the timer are both cleared, so the next showZoomMessage starts over with a
        // new toast and a fresh 2500 ms timer.
        if (mZoomToast != null) {
            mZoomToast.cancel();
            mZoomToast = null;
        }
        if (mZoomMessageTimer != null) {
            mZoomMessageTimer.cancel();
            mZoomMessageTimer = null;
        }
    }

    /**
     * Create to kill key event
     */
    private static class KeyEventKiller implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning true consumes MENU and CAMERA while a dialog is up, so they do not reach
            // default handling. All other keys, including back, return false and keep their normal
            // behavior.
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_CAMERA) {
                return true;
            }

            return false;
        }
    }

    /**
     * Wrap listener
     */
    public class OnClickWrapListener implements DialogInterface.OnClickListener {
        private DialogInterface.OnClickListener mOnClickListener = null;

        /**
         * Constructor
         * @param onClickListener Listener
         */
        public OnClickWrapListener(
                DialogInterface.OnClickListener onClickListener) {
            mOnClickListener = onClickListener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ((CameraActivity)mContext).enableAutoOffTimer();
            if (mOnClickListener != null) {
                mOnClickListener.onClick(dialog, which);
            }
        }
    };

    /**
     * Wrap listener for set the selection.
     */
    public class OnClickWrapSelectionNameTagListener implements DialogInterface.OnClickListener {
        private DialogInterface.OnClickListener mOnClickListener = null;

        /**
         * Constructor
         * @param onClickListener Listener
         */
        public OnClickWrapSelectionNameTagListener(
                DialogInterface.OnClickListener onClickListener) {
            mOnClickListener = onClickListener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ((CameraActivity)mContext).enableAutoOffTimer();
            if (mOnClickListener != null) {
                mOnClickListener.onClick(dialog, which);
            }

            // The field is cleared after the caller's listener runs. A reopenable call made from
            // inside that listener replaces this dialog, and then this line clears the new
            // reference.
            mSelectionStringArray = null;
        }
    };

    /**
     * Wrap listener for set the selection.
     */
    public class OnClickWrapSelectionSetAsListener implements DialogInterface.OnClickListener {
        private DialogInterface.OnClickListener mOnClickListener = null;

        /**
         * Constructor
         * @param onClickListener Listener
         */
        public OnClickWrapSelectionSetAsListener(
                DialogInterface.OnClickListener onClickListener) {
            mOnClickListener = onClickListener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ((CameraActivity)mContext).enableAutoOffTimer();
            if (mOnClickListener != null) {
                mOnClickListener.onClick(dialog, which);
            }

            // Same ordering as the name-tag wrapper: the field is cleared after the caller's
            // listener returns.
            mSelectionButtons = null;
        }
    };

    /**
     * Wrap listener
     */
    public class OnClickWrapSelectionShareListener implements DialogInterface.OnClickListener {

        private DialogInterface.OnClickListener mOnClickListener = null;

        /**
         * Constructor
         * @param onClickListener Listener
         */
        public OnClickWrapSelectionShareListener(
                DialogInterface.OnClickListener onClickListener) {
            mOnClickListener = onClickListener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ((CameraActivity)mContext).enableAutoOffTimer();
            if (mOnClickListener != null) {
                mOnClickListener.onClick(dialog, which);
            }
            // Cleared last, after the caller's listener, like the other selection wrappers.
            mShareSelection = null;
        }
    }

    /**
     * Wrap listener
     */
    public class OnClickWrapOkCancelListener implements DialogInterface.OnClickListener {
        private DialogInterface.OnClickListener mOnClickListener = null;

        /**
         * Constructor
         * @param onClickListener Listener
         */
        public OnClickWrapOkCancelListener(
                DialogInterface.OnClickListener onClickListener) {
            mOnClickListener = onClickListener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ((CameraActivity)mContext).enableAutoOffTimer();
            if (mOnClickListener != null) {
                mOnClickListener.onClick(dialog, which);
            }
            // Both buttons share this wrapper, so either button clears the tracked dialog.
            mDialogOkCancel = null;
        }
    }

    /**
     * Wrap listener
     */
    public class OnClickWrapOkAndCheckableListener
            implements DialogInterface.OnClickListener {
        private DialogInterface.OnClickListener mOnClickListener = null;

        /**
         * Constructor
         * @param onClickListener Listener
         */
        public OnClickWrapOkAndCheckableListener(
                DialogInterface.OnClickListener onClickListener) {
            mOnClickListener = onClickListener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ((CameraActivity)mContext).enableAutoOffTimer();
            if (mOnClickListener != null) {
                mOnClickListener.onClick(dialog, which);
            }
            // After OK, the next showOkAndCheckable call builds a fresh dialog with a new checkbox
            // state.
            mDialogOkAndCheckable = null;
        }
    }

    /**
     * Wrap listener
     */
    public class OnClickWrapListenerForCancelTimeout implements DialogInterface.OnClickListener {
        private DialogInterface.OnClickListener mOnClickListener = null;

        /**
         * Constructor
         * @param onClickListener Listener
         */
        public OnClickWrapListenerForCancelTimeout(
                DialogInterface.OnClickListener onClickListener) {
            mOnClickListener = onClickListener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ((CameraActivity)mContext).enableAutoOffTimer();
            // The timer is stopped first, so it cannot cancel the popup again after the user has
            // already chosen.
            if (mWaitOrCancelPopupTimer != null) {
                mWaitOrCancelPopupTimer.cancel();
                mWaitOrCancelPopupTimer = null;
            }
            if (mOnClickListener != null) {
                mOnClickListener.onClick(dialog, which);
            }

            // Cleared last, after the caller's listener, so the popup stays tracked while that
            // listener runs.
            mWaitOrCancelPopup = null;
        }
    }

    /**
     * Wrap listener
     */
    public class ShowOkListener implements
            DialogInterface.OnClickListener,
            DialogInterface.OnDismissListener {
        private DialogInterface.OnClickListener mOnClickListener = null;
        private DialogInterface.OnDismissListener mOnDismissListener = null;

        /**
         * Constructor
         * @param onClickListener Listener
         * @param onDismissListener dialog dismiss Listener
         */
        public ShowOkListener(
                DialogInterface.OnClickListener onClickListener,
        DialogInterface.OnDismissListener onDismissListener) {
            mOnClickListener = onClickListener;
            mOnDismissListener = onDismissListener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ((CameraActivity)mContext).enableAutoOffTimer();
            if (mOnClickListener != null) {
                mOnClickListener.onClick(dialog, which);
            }
            // Dismissal follows this click and clears mDialogOk again. Both paths must clear the
            // field, because dismiss can also happen without a click.
            mDialogOk = null;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
                ((CameraActivity)mContext).enableAutoOffTimer();
            // Any dismissal reaches the caller's dismiss listener, including one from release().
            if (mOnDismissListener != null) {
                mOnDismissListener.onDismiss(dialog);
            }
            mDialogOk = null;
        }
    }

    /**
     * Wrap listener
     */
    public class OnCancelWrapSelectionSetAsListener implements DialogInterface.OnCancelListener {
        private DialogInterface.OnCancelListener mOnCancelListener = null;

        /**
         * Constructor
         * @param onCancelListener Listener
         */
        public OnCancelWrapSelectionSetAsListener(
                DialogInterface.OnCancelListener onCancelListener) {
            mOnCancelListener = onCancelListener;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            ((CameraActivity)mContext).enableAutoOffTimer();
            if (mOnCancelListener != null) {
                mOnCancelListener.onCancel(dialog);
            }

            // Cancelling must clear the field just like a click, or the reference would outlive
            // the closed dialog.
            mSelectionButtons = null;
        }
    }

    /**
     * Wrap listener for cancel the selection.
     */
    public class OnCancelWrapSelectionNameTagListener implements DialogInterface.OnCancelListener {
        private DialogInterface.OnCancelListener mOnCancelListener = null;

        /**
         * Constructor
         * @param onCancelListener Listener
         */
        public OnCancelWrapSelectionNameTagListener(
                DialogInterface.OnCancelListener onCancelListener) {
            mOnCancelListener = onCancelListener;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            ((CameraActivity)mContext).enableAutoOffTimer();
            if (mOnCancelListener != null) {
                mOnCancelListener.onCancel(dialog);
            }

            // The field is cleared after the caller's cancel listener runs.
            mSelectionStringArray = null;
        }
    }

    /**
     * Wrap listener
     */
    public class OnCancelWrapSelectionShareListener implements DialogInterface.OnCancelListener {

        private DialogInterface.OnCancelListener mOnCancelListener = null;

        /**
         * Constructor
         * @param onCancelListener Listener
         */
        public OnCancelWrapSelectionShareListener(
                DialogInterface.OnCancelListener onCancelListener) {
            mOnCancelListener = onCancelListener;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            ((CameraActivity)mContext).enableAutoOffTimer();
            if (mOnCancelListener != null) {
                mOnCancelListener.onCancel(dialog);
            }
            // The field is cleared after the caller's cancel listener runs.
            mShareSelection = null;
        }
    }

    /**
     * Wrap listener
     */
    public class OnCancelWrapOkCancelListener implements DialogInterface.OnCancelListener {
        private DialogInterface.OnCancelListener mOnCancelListener = null;

        /**
         * Constructor
         * @param onCancelListener Listener
         */
        public OnCancelWrapOkCancelListener(
                DialogInterface.OnCancelListener onCancelListener) {
            mOnCancelListener = onCancelListener;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            ((CameraActivity)mContext).enableAutoOffTimer();
            if (mOnCancelListener != null) {
                mOnCancelListener.onCancel(dialog);
            }
            // Back and Cancel both end here, so the OK/Cancel dialog is no longer tracked.
            mDialogOkCancel = null;
        }
    }

    /**
     * Wrap listener
     */
    public class OnCancelOkAndCheckableListener
            implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            ((CameraActivity)mContext).enableAutoOffTimer();
            mDialogOkAndCheckable = null;
        }
    }

    /**
     * Wrap listener
     */
    public class OnCancelWrapListenerWithTimeout
            implements DialogInterface.OnCancelListener {
        private DialogInterface.OnCancelListener mOnCancelListener = null;

        /**
         * Constructor
         * @param onCancelListener Listener
         */
        public OnCancelWrapListenerWithTimeout(
                DialogInterface.OnCancelListener onCancelListener) {
            mOnCancelListener = onCancelListener;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            ((CameraActivity)mContext).enableAutoOffTimer();
            // This runs for back, for an explicit cancel() and for the timeout itself. Stopping
            // the timer here covers all three cases.
            if (mWaitOrCancelPopupTimer != null) {
                mWaitOrCancelPopupTimer.cancel();
                mWaitOrCancelPopupTimer = null;
            }
            if (mOnCancelListener != null) {
                mOnCancelListener.onCancel(dialog);
            }
            mWaitOrCancelPopup = null;
        }
    }

    /**
     * Wrap listener
     */
    public class OnCancelWrapErrorExitListener implements DialogInterface.OnCancelListener {
        private DialogInterface.OnCancelListener mOnCancelListener = null;

        /**
         * Constructor
         * @param onCancelListener Listener
         */
        public OnCancelWrapErrorExitListener(
                DialogInterface.OnCancelListener onCancelListener) {
            mOnCancelListener = onCancelListener;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            ((CameraActivity)mContext).enableAutoOffTimer();
            if (mOnCancelListener != null) {
                mOnCancelListener.onCancel(dialog);
            }
            mDeviceErrorPopup = null;
        }
    }

    /**
     * When Ok key users presses, the dialog will go.
     */
    public class OnClickErrorOkListenerImpl implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // This only drops the reference, so the next showErrorOk builds a new popup.
            mMemoryErrorPopup = null;
        }
    }

    /**
     * If cancel key is pressed, this will be called back.
     */
    public class OnCancelErrorOkListenerImpl implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancel re-enables nothing here. It only drops the reference so the next showErrorOk
            // builds a new popup.
            mMemoryErrorPopup = null;
        }
    }

    /**
     * To process message registed
     */
    public class TimerHandler extends Handler {
        @Override
        public final void handleMessage(final Message msg) {
            // Only what == 1 has an effect. Every other message is ignored.
            switch (msg.what) {
            case 1:

                if (mWaitOrCancelPopup != null) {
                    // cancel() rather than dismiss() is used, so the cancel wrapper runs, stops
                    // the timer and informs the caller.
                    mWaitOrCancelPopup.cancel();
                }
                break;

            default:
                break;
            }
        }
    }

    /**
     * To process message registed
     */
    public class ZoomMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 hides the zoom message. Every other message is ignored.
            switch (msg.what) {
            case 1:
                hideZoomMessage();
                break;
            default:
                break;
            }
        }
    };
}
