package com.sonyericsson.android.camera.view.settings;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Visual feedback listener class that handles touch listener for buttons to get
 * press, release and select sequence.
 */
public class VisualFeedbackListener implements View.OnTouchListener {

    /**
     * Buttons in the landscape and portrait lists are paired by index, and each pair always gets
     * the same state.
     */
    public static final String TAG = "VisualFeedbackListener";

    private boolean mSquare = false;
    private boolean mIsSelectable = true;
    private ArrayList<SettingsButton> mButtonListLandscape;
    private ArrayList<SettingsButton> mButtonListPortrait;

    /**
     * Set the square flag. Triggers the drawable selection.
     * @param square The mode.
     */
    public void setSquare(boolean square) {
        mSquare = square;
    }

    /**
     * Set the selectable flag. This tells whether the view
     * should change to selected state.
     * @param selectable The mode.
     */
    public void setSelectable(boolean selectable) {
        mIsSelectable = selectable;
    }

    /**
     * Get the selectable flag.
     * @return The selectable flag.
     */
    public boolean isSelectable() {
        return mIsSelectable;
    }

    public void setList(ArrayList<SettingsButton> buttonListLandscape,
                           ArrayList<SettingsButton> buttonListPortrait) {
        mButtonListLandscape = buttonListLandscape;
        mButtonListPortrait = buttonListPortrait;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // DOWN shows the pressed look. CANCEL returns to the current selection. UP selects the
        // button, or only clears the pressed look when not selectable.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            setPressed(v, mButtonListLandscape, mButtonListPortrait, mSquare);
            break;

        case MotionEvent.ACTION_CANCEL:
            clearPressed(v, mButtonListLandscape, mButtonListPortrait, mSquare);
            break;

        case MotionEvent.ACTION_UP:
            if (isSelectable()) {
                setSelected(v, mButtonListLandscape, mButtonListPortrait, mSquare);
            } else {
                clearPressed(v, mButtonListLandscape, mButtonListPortrait, mSquare);
            }
            break;
        default:
            break;
        }

        // Returning true is needed to keep getting the later events of the same gesture.
        return true;
    }

    /**
     * Sets the chosen view to selected state and the unselected views to
     * unselected state.
     * @param selected The view to be selected.
     * @param buttonsLandscape The buttons in landscape mode.
     * @param buttonsPortrait The buttons in portrait mode.
     * @param square When true shows square selection.
     */
    public static void setSelected(View selected, ArrayList<SettingsButton> buttonsLandscape,
            ArrayList<SettingsButton> buttonsPortrait, boolean square) {
        // If either list is null, only the landscape list is used; if that one is null too,
        // nothing happens.
        if (buttonsLandscape == null || buttonsPortrait == null) {
            setSelected(selected, buttonsLandscape, square);
            return;
        }
        // The portrait list must be at least as long as the landscape list, or get(i) throws.
        for (int i = 0; i < buttonsLandscape.size(); i++) {
            SettingsButton buttonLandscape = buttonsLandscape.get(i);
            SettingsButton buttonPortrait = buttonsPortrait.get(i);
            // A touch on either button of a pair selects both, so changing orientation shows the
            // same choice.
            if (selected.equals(buttonLandscape) || selected.equals(buttonPortrait)) {
                SettingsController.setButtonSelected(buttonLandscape, true, square);
                SettingsController.setButtonSelected(buttonPortrait, true, square);
            } else {
                SettingsController.setButtonSelected(buttonLandscape, false, square);
                SettingsController.setButtonSelected(buttonPortrait, false, square);
            }
        }
    }

    /**
     * Sets the chosen view to selected state and the unselected views to
     * unselected state.
     * @param selected The view to be selected.
     * @param buttons The list of buttons.
     * @param square When true shows square selection.
     */
    public static void setSelected(View selected, ArrayList<SettingsButton> buttons, boolean square) {
        // A null view or list leaves every button as it was.
        if (buttons == null || selected == null) {
            return;
        }
        for (int i = 0; i < buttons.size(); i++) {
            SettingsButton button = buttons.get(i);
            if (selected.equals(button)) {
                SettingsController.setButtonSelected(button, true, square);
            } else {
                SettingsController.setButtonSelected(button, false, square);
            }
        }
    }

    /**
     * Sets the chosen view to pressed state and the unselected views to
     * unpressed state.
     * @param selected The view to be set to pressed.
     * @param buttonsLandscape The buttons in landscape mode.
     * @param buttonsPortrait The buttons in portrait mode.
     * @param square When true shows square selection.
     */
    public static void setPressed(View selected, ArrayList<SettingsButton> buttonsLandscape,
            ArrayList<SettingsButton> buttonsPortrait, boolean square) {
        // selected must not be null here, since equals is called on it.
        if (buttonsLandscape == null) {
            return;
        }
        if (buttonsPortrait == null) {
            setPressed(selected, buttonsLandscape, square);
            return;
        }
        for (int i = 0; i < buttonsLandscape.size(); i++) {
            SettingsButton buttonLandscape = buttonsLandscape.get(i);
            SettingsButton buttonPortrait = buttonsPortrait.get(i);
            if (selected.equals(buttonLandscape) || selected.equals(buttonPortrait)) {
                SettingsController.setButtonPressed(buttonLandscape, square);
                SettingsController.setButtonPressed(buttonPortrait, square);
            } else {
                SettingsController.clearButtonPressed(buttonLandscape);
                SettingsController.clearButtonPressed(buttonPortrait);
            }
        }
    }

    /**
     * Sets the chosen view to pressed state and the unselected views to
     * unpressed state.
     * @param selected The view to be set to pressed.
     * @param buttons The list of buttons.
     * @param square When true shows square selection.
     */
    public static void setPressed(View selected, ArrayList<SettingsButton> buttons, boolean square) {
        if (buttons == null) {
            return;
        }
        for (int i = 0; i < buttons.size(); i++) {
            SettingsButton button = buttons.get(i);
            if (selected.equals(button)) {
                SettingsController.setButtonPressed(button, square);
            } else {
                SettingsController.clearButtonPressed(button);
            }
        }
    }

    /**
     * Sets the views to unpressed state.
     * @param selected The view to be set to pressed.
     * @param buttonsLandscape The buttons in landscape mode.
     * @param buttonsPortrait The buttons in portrait mode.
     * @param square When true shows square selection.
     */
    public static void clearPressed(View selected, ArrayList<SettingsButton> buttonsLandscape,
            ArrayList<SettingsButton> buttonsPortrait, boolean square) {
        if (buttonsLandscape == null) {
            return;
        }
        if (buttonsPortrait == null) {
            clearPressed(selected, buttonsLandscape, square);
            return;
        }
        for (int i = 0; i < buttonsLandscape.size(); i++) {
            SettingsButton buttonLandscape = buttonsLandscape.get(i);
            SettingsButton buttonPortrait = buttonsPortrait.get(i);
            // Redrawing each button with its current selected state drops the pressed look without
            // changing the selection.
            SettingsController.setButtonSelected(buttonLandscape, buttonLandscape.isSelected(),
                    square);
            // The portrait button copies the landscape button's selected state, which keeps the
            // pair in step.
            SettingsController.setButtonSelected(buttonPortrait,
                    buttonLandscape.isSelected(), square);
        }
    }

    /**
     * Sets the views to unpressed state.
     * @param selected The view to be set to pressed.
     * @param buttons The list of buttons.
     * @param square When true shows square selection.
     */
    public static void clearPressed(View selected, ArrayList<SettingsButton> buttons, boolean square) {
        if (buttons == null) {
            return;
        }
        for (int i = 0; i < buttons.size(); i++) {
            SettingsButton button = buttons.get(i);
            // Each button keeps its own selected state and only loses the pressed look.
            SettingsController.setButtonSelected(button, button.isSelected(), square);
        }
    }
}
