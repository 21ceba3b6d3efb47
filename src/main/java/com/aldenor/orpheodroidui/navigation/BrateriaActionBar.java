/*
 * Puts a custom action bar layout into the support ActionBar and keeps each of its twelve icon
 * items with a visibility flag. initActionBar must run first, since it finds every view the other
 * methods use. Flags are set on the fields, then updateTitleUi applies them; displayBack and
 * displayClose set one flag and refresh. items() and the flag array in updateTitleUi list the
 * items in the same order, which is what pairs each view with its flag.
 */
package com.aldenor.orpheodroidui.navigation;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.aldenor.orpheodroidui.R;

/**
 * Custom view of the support action bar: a centred title between icon items, each shown by its
 * flag.
 */
public class BrateriaActionBar {

    /**
     * Root of the inflated layout; every view below is looked up inside it.
     */
    protected View rootCustomView;
    protected TextView viewTitle;

    protected View homeView;
    protected View searchView;
    protected View backView;
    protected View closeView;
    protected View menuView;
    protected View scanView;
    protected View soundView;
    protected View bleView;
    protected View menuPlusView;
    protected View scoreView;
    protected View restartView;
    protected View keyboardView;

    /**
     * Every flag starts false, so every item is hidden until its flag is set and the bar
     * refreshed.
     */
    protected boolean isHomeVisible;
    protected boolean isSearchVisible;
    protected boolean isBackVisible;
    protected boolean isCloseVisible;
    protected boolean isMenuVisible;
    protected boolean isScanVisible;
    protected boolean isSoundVisible;
    protected boolean isBleVisible;
    protected boolean isMenuPlusVisible;
    protected boolean isScoreVisible;
    protected boolean isRestartVisible;
    protected boolean isKeyboardVisible;

    public void initActionBar(Activity context, ActionBar actionBar) {
        // Inflated without a parent; its layout params are given by setCustomView below.
        rootCustomView = LayoutInflater.from(context).inflate(R.layout.actionbar_custom_view, null);
        // Hides the built-in title, so only viewTitle shows text.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        // MATCH_PARENT both ways makes the custom view fill the whole bar.
        actionBar.setCustomView(rootCustomView, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        // Each id must exist in actionbar_custom_view, or later calls on that view throw
        // NullPointerException.
        viewTitle = rootCustomView.findViewById(R.id.actionbar_custom_view_title);
        homeView = rootCustomView.findViewById(R.id.actionbar_custom_view_home);
        searchView = rootCustomView.findViewById(R.id.actionbar_custom_view_search);
        backView = rootCustomView.findViewById(R.id.actionbar_custom_view_back);
        closeView = rootCustomView.findViewById(R.id.actionbar_custom_view_close);
        menuView = rootCustomView.findViewById(R.id.actionbar_custom_view_menu);
        scanView = rootCustomView.findViewById(R.id.actionbar_custom_view_scan);
        soundView = rootCustomView.findViewById(R.id.actionbar_custom_view_sound);
        bleView = rootCustomView.findViewById(R.id.actionbar_custom_view_ble);
        menuPlusView = rootCustomView.findViewById(R.id.actionbar_custom_view_menu_plus);
        scoreView = rootCustomView.findViewById(R.id.actionbar_custom_view_score);
        restartView = rootCustomView.findViewById(R.id.actionbar_custom_view_restart);
        keyboardView = rootCustomView.findViewById(R.id.actionbar_custom_view_keyboard);

        // Each item holds an ImageView with id actionbar_item_icon, which setItemImage and
        // setForegroundColor both need; only back and close get an image and a click action here.
        setItemImage(backView, R.drawable.abc_ic_ab_back_material);
        setItemImage(closeView, android.R.drawable.ic_menu_close_clear_cancel);
        // Back goes through the activity's back handling, while close finishes the activity
        // directly.
        backView.setOnClickListener(v -> context.onBackPressed());
        closeView.setOnClickListener(v -> context.finish());

        // Applies the current flags at once; with the default false values every item starts
        // hidden.
        updateTitleUi();
    }

    public void setTitle(String title) {
        viewTitle.setText(title);
    }

    /**
     * Tints the title and every item's icon, hidden or not, so items shown later already have the
     * colour.
     */
    public void setForegroundColor(int color) {
        viewTitle.setTextColor(color);
        for (View item : items()) {
            ((ImageView) item.findViewById(R.id.actionbar_item_icon)).setColorFilter(color);
        }
    }

    public void setItemImage(View view, int drawableId) {
        ((ImageView) view.findViewById(R.id.actionbar_item_icon)).setImageResource(drawableId);
    }

    /**
     * Refreshes every item, so flags set directly on the fields since the last refresh also take
     * effect.
     */
    public void displayBack(boolean display) {
        isBackVisible = display;
        updateTitleUi();
    }

    public void displayClose(boolean display) {
        isCloseVisible = display;
        updateTitleUi();
    }

    /**
     * Shows each item by its flag.
     */
    public void updateTitleUi() {
        // visible must match items() index by index: index 2 is backView with isBackVisible, so a
        // new item must be added at the same place in both.
        View[] items = items();
        boolean[] visible = {isHomeVisible, isSearchVisible, isBackVisible, isCloseVisible, isMenuVisible, isScanVisible,
                isSoundVisible, isBleVisible, isMenuPlusVisible, isScoreVisible, isRestartVisible, isKeyboardVisible};
        for (int i = 0; i < items.length; i++) {
            // GONE rather than INVISIBLE, so hidden items free their space in the bar.
            items[i].setVisibility(visible[i] ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Built fresh from the fields on each call; before initActionBar every entry is null.
     */
    private View[] items() {
        return new View[]{homeView, searchView, backView, closeView, menuView, scanView,
                soundView, bleView, menuPlusView, scoreView, restartView, keyboardView};
    }
}
