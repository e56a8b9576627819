/*
 * Names the keys under which the alert config table holds its type and message.
 */
package com.solvavo.api.ui;

/**
 * Keys of the alert config table.
 */
public final class AlertKeys {
    public static final String ALERT_TYPE = "alertType";
    public static final String MESSAGE = "message";

    private AlertKeys() {
    }
}
