/*
 * Declares an empty Main class with no members or behavior.
 */
package jp.co.lanveto.uw204nfc_lib

class Main {
}
