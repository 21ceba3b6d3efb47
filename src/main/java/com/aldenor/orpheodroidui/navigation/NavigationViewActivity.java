package com.aldenor.orpheodroidui.navigation;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidutils.ClassUtils;
import com.google.android.material.navigation.NavigationView;

/**
 * Base screen with the custom action bar and the navigation drawer.
 */
public abstract class NavigationViewActivity extends AppCompatActivity {

    protected BrateriaActionBar actionBar;
    protected NavigationView navigationView;
    protected DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The app names its own action bar class, like the stop strategy
        Object bar = ClassUtils.newInstanceFromClassName(getString(R.string.class_action_bar));
        actionBar = bar instanceof BrateriaActionBar ? (BrateriaActionBar) bar : new BrateriaActionBar();
        actionBar.initActionBar(this, getSupportActionBar());

        initActivity(TourMLManager.getInstance().getApplication(), savedInstanceState);

        if (shouldLockScreenToPortrait()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After the fragments' views, which show back by default
        updateBackButtonVisibility();
    }

    protected abstract void initActivity(Application application, Bundle savedInstanceState);

    protected void initNavigationView(int navigationViewId, int drawerLayoutId) {
        navigationView = findViewById(navigationViewId);
        drawerLayout = findViewById(drawerLayoutId);
        // The drawer opens from the menu item, which only shows with a menu
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * The score item belongs to quiz tours: hidden here.
     */
    protected void setupScoreAction() {
        actionBar.isScoreVisible = false;
        actionBar.updateTitleUi();
    }

    public void updateBackButtonVisibility() {
        actionBar.displayBack(true);
        actionBar.displayClose(false);
    }

    public boolean shouldLockScreenToPortrait() {
        return true;
    }

    public BrateriaActionBar getBrateriaActionBar() {
        return actionBar;
    }
}
