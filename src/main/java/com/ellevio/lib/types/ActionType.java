/*
 * Maps the sub codes of action packets, taken from ATx88Command, to actions and back.
 */
package com.ellevio.lib.types;

import com.ellevio.lib.atx88.protocol.ATx88Command;

/**
 * The action told by the sub code of an action packet.
 */
public enum ActionType {

    Inventory(ATx88Command.SUB_ACTION_INVENTORY),
    Stop(ATx88Command.SUB_ACTION_STOP);

    private final int mCode;

    ActionType(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    /**
     * Returns null for a code that names no action.
     */
    public static ActionType valueOf(int code) {
        // Linear search over the values; the first entry whose code matches wins.
        for (ActionType item : values()) {
            if (item.mCode == code) {
                return item;
            }
        }
        return null;
    }
}
