/*
 * Key type passed to onReaderKeyChanged; it declares no constants.
 */
package com.ellevio.lib.reader.types;

public enum KeyType {
}
