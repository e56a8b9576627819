package com.solvavo.js.api;

/**
 * What opens a picker and hands its result to a UriResultCallback.
 */
interface PickerHost {
}
