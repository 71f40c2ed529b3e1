/*
 * Stand-in for the material-dialogs library (not served here): which button of a dialog was hit.
 */
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE, NEUTRAL, NEGATIVE
}
