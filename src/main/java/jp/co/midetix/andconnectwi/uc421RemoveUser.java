/*
 * Declares an empty class with no fields or methods.
 */
package jp.co.midetix.andconnectwi;

public class uc421RemoveUser {
}
