/*
 * Declares a class with no members and no behaviour of its own.
 */
package jp.co.lanveto.uw204nfc_lib.device.UW204NFC

class `UW204NFC$$ExternalSyntheticBackport0` {
}
