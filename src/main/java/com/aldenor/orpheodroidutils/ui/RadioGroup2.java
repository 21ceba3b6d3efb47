/*
 * Once inflated, the group walks its whole view tree and hooks every RadioButton it finds. When
 * one of them becomes checked, the group stores its id and unchecks the button checked before,
 * found again by its id.
 */
package com.aldenor.orpheodroidutils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose RadioButtons may sit deeper than its direct children, for example inside
 * nested layouts: one of them at most is checked.
 */
public class RadioGroup2 extends LinearLayout {

    /**
     * Id of the button checked last, or View.NO_ID before any button is checked.
     */
    private int checkedRadioButtonId = View.NO_ID;

    public RadioGroup2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after inflation so every child from the layout exists; buttons added later are not
        // watched.
        watch(this);
    }

    private void watch(View view) {
        if (view instanceof RadioButton) {
            ((RadioButton) view).setOnCheckedChangeListener(this::onCheckedChanged);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                watch(group.getChildAt(i));
            }
        }
    }

    private void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Ignores unchecks, including the one raised by unchecking the previous button below, and
        // a repeated check of the current button.
        if (!isChecked || button.getId() == checkedRadioButtonId) return;
        View previous = checkedRadioButtonId == View.NO_ID ? null : findViewById(checkedRadioButtonId);
        // The new id is stored before the previous button is unchecked, so the callback that
        // unchecking raises already sees the new state and returns.
        checkedRadioButtonId = button.getId();
        if (previous instanceof RadioButton) {
            ((RadioButton) previous).setChecked(false);
        }
    }

    public int getCheckedRadioButtonId() {
        return checkedRadioButtonId;
    }
}
