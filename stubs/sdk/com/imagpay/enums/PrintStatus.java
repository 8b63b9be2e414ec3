/*
 * Stand-in for the imagpay card reader SDK's printer status kind (com.imagpay.enums), which no
 * registry serves; this reader has no printer.
 */
package com.imagpay.enums;

public enum PrintStatus {
}
