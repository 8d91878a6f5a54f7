/*
 * Parameter type of saveStoredData(); it has no members, and ATx88Reader returns NotSupported for
 * it.
 */
package com.ellevio.lib.reader.params;

public class StoredDataList {
}
