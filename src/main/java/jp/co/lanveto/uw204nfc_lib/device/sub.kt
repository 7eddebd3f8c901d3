/*
 * Declares the class sub, which has no members or behaviour.
 */
package jp.co.lanveto.uw204nfc_lib.device

class sub {
}
