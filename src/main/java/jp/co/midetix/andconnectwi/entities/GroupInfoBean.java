/*
 * Keeps three text fields with plain accessors and no checks; like the other beans, it is
 * Serializable without a serialVersionUID, so changing its fields makes earlier serialized copies
 * unreadable.
 */
package jp.co.midetix.andconnectwi.entities;

import java.io.Serializable;

/** One account of an account group (at most 3) in "Allaccount.db". */
public class GroupInfoBean implements Serializable {
    private String username;
    private String email;
    private String password;

    public String getUsername() { return username; }
    public void setUsername(String v) { username = v; }
    public String getEmail() { return email; }
    public void setEmail(String v) { email = v; }
    public String getPassword() { return password; }
    public void setPassword(String v) { password = v; }

}
