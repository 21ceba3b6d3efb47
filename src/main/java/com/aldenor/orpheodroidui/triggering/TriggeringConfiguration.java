package com.aldenor.orpheodroidui.triggering;

/**
 * Options of the triggering service.
 */
public class TriggeringConfiguration {

    /** When set, each fix is shown in a toast. */
    public boolean debugMode = false;

    public boolean isDebugModeEnabled() {
        return debugMode;
    }
}
