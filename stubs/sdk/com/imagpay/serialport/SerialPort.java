/*
 * Stand-in for the imagpay card reader SDK's serial port class (com.imagpay.serialport), which no
 * registry serves; the code only names the type.
 */
package com.imagpay.serialport;

public class SerialPort {
}
