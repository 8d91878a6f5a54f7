/*
 * States of a reader action, reported to onReaderActionChanged listeners.
 */
package com.ellevio.lib.types;

public enum ActionState {
    Stop,
    Inventory6c
}
