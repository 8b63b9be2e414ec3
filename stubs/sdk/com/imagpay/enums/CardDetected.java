/*
 * Stand-in for the imagpay card reader SDK's card-detect event kind (com.imagpay.enums), which no
 * registry serves; this reader reports none.
 */
package com.imagpay.enums;

public enum CardDetected {
}
