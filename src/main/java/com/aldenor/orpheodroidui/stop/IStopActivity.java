package com.aldenor.orpheodroidui.stop;

import com.aldenor.orpheodroidui.navigation.BrateriaActionBar;

/**
 * What a stop fragment needs from the screen that hosts it.
 */
public interface IStopActivity {

    BrateriaActionBar getBrateriaActionBar();
}
