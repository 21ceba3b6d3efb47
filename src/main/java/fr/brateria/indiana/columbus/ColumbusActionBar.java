/*
 * Adds an "insta" button to the shared action bar that opens a fixed https address through an
 * ACTION_VIEW intent. The button is shown once initActionBar runs and is hidden whenever the close
 * button is displayed. updateTitleUi counts it in the right-hand icon group, which it uses to keep
 * the title centered.
 */
package fr.brateria.indiana.columbus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;

import com.aldenor.orpheodroidui.navigation.BrateriaActionBar;
import com.aldenor.orpheodroidutils.ResourceUtils;

public class ColumbusActionBar extends BrateriaActionBar {

    protected View instaView;

    protected boolean isInstaVisible;

    public ColumbusActionBar() {
        super();
    }

    @Override
    public void initActionBar(Activity context, ActionBar actionBar) {
        super.initActionBar(context, actionBar);

        // rootCustomView is prepared by super.initActionBar, so this lookup has to come after that
        // call.
        instaView = rootCustomView.findViewById(R.id.actionbar_custom_view_insta);
        instaView.setBackgroundResource(ResourceUtils.getSelectableBackgroundId(context, true));
        instaView.setOnClickListener(this::onInstaClicked);
        setItemImage(instaView, R.drawable.title_insta);

        // displayInsta also calls updateTitleUi, so the title margins account for the new button
        // straight away.
        displayInsta(true);
    }

    @Override
    public void setForegroundColor(int color) {
        super.setForegroundColor(color);

        // The icon is found inside the insta item's own layout and tinted with the same color the
        // parent applies to the other items.
        ImageView instaIcon = rootCustomView.findViewById(R.id.actionbar_custom_view_insta).findViewById(R.id.actionbar_item_icon);
        instaIcon.setColorFilter(color);
    }

    @Override
    public void updateTitleUi() {
        int countLeft = (isHomeVisible ? 1 : 0) +
                (isBackVisible ? 1 : 0) +
                (isMenuVisible ? 1 : 0);
        int countRight = (isSoundVisible ? 1 : 0) +
                (isKeyboardVisible ? 1 : 0) +
                (isBleVisible ? 1 : 0) +
                (isSearchVisible ? 1 : 0) +
                (isCloseVisible ? 1 : 0) +
                (isRestartVisible ? 1 : 0) +
                (isScoreVisible ? 1 : 0) +
                (isScanVisible ? 1 : 0) +
                (isInstaVisible ? 1 : 0) +
                (isMenuPlusVisible ? 1 : 0);

        int iconSize = (viewTitle.getResources().getDimensionPixelSize(R.dimen.navBarIconSize) + 2 * viewTitle.getResources().getDimensionPixelSize(R.dimen.navBarIconMargin));
        // Keep the title centered by reserving the width of the larger icon group on both sides
        int titleMargin = Math.max(countLeft * iconSize, countRight * iconSize);

        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) viewTitle.getLayoutParams();
        // Example: 2 left icons, 3 right icons and a 48 px slot give margins of max(96, 144) = 144
        // px on both sides.
        titleParams.setMargins(titleMargin, 0, titleMargin, 0);

        homeView.setVisibility(isHomeVisible ? View.VISIBLE : View.GONE);
        searchView.setVisibility(isSearchVisible ? View.VISIBLE : View.GONE);

        backView.setVisibility(isBackVisible ? View.VISIBLE : View.GONE);
        closeView.setVisibility(isCloseVisible ? View.VISIBLE : View.GONE);
        menuView.setVisibility(isMenuVisible ? View.VISIBLE : View.GONE);

        scanView.setVisibility(isScanVisible ? View.VISIBLE : View.GONE);

        soundView.setVisibility(isSoundVisible ? View.VISIBLE : View.GONE);
        bleView.setVisibility(isBleVisible ? View.VISIBLE : View.GONE);
        menuPlusView.setVisibility(isMenuPlusVisible ? View.VISIBLE : View.GONE);
        scoreView.setVisibility(isScoreVisible ? View.VISIBLE : View.GONE);
        restartView.setVisibility(isRestartVisible ? View.VISIBLE : View.GONE);
        keyboardView.setVisibility(isKeyboardVisible ? View.VISIBLE : View.GONE);

        // instaView stays null until initActionBar assigns it, so this guard lets updateTitleUi
        // run before then.
        if (instaView != null) {
            instaView.setVisibility(isInstaVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void displayClose(boolean display) {
        super.displayClose(display);

        // The close and insta buttons are mutually exclusive: showing close hides insta, and
        // hiding close shows it.
        displayInsta(!display);
    }

    public void displayInsta(boolean display) {
        this.isInstaVisible = display;
        updateTitleUi();
    }

    private void onInstaClicked(View v) {
        Uri uri = Uri.parse("https://www.instagram.com/exampleaccount/");
        // If no activity on the device can handle the intent, startActivity throws
        // ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        v.getContext().startActivity(intent);
    }
}
