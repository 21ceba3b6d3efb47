/*
 * Resolves one of the platform's selectable-background attributes against the context's theme and
 * returns the resource id it points to.
 */
package com.aldenor.orpheodroidutils;

import android.content.Context;
import android.util.TypedValue;

public class ResourceUtils {

    /**
     * @return the theme's selectable item background, borderless or not.
     */
    public static int getSelectableBackgroundId(Context context, boolean borderless) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(borderless
                ? android.R.attr.selectableItemBackgroundBorderless
                : android.R.attr.selectableItemBackground, value, true);
        // With resolveRefs true the attribute is followed to its final resource; if the theme
        // lacks it, the fresh TypedValue keeps resourceId 0.
        return value.resourceId;
    }
}
