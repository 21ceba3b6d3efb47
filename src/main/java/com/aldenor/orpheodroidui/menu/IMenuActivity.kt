package com.aldenor.orpheodroidui.menu

import androidx.fragment.app.Fragment

/**
 * A screen that shows several stop fragments and tells which one is on screen.
 */
interface IMenuActivity {
    fun isCurrentFragment(fragment: Fragment): Boolean
}
