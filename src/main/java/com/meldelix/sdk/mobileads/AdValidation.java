/*
 * Valid exactly while errorMessage stays null; any message marks failure.
 */
package com.meldelix.sdk.mobileads;

public class AdValidation{
    public String errorMessage = null;

    public boolean isValid(){
        return this.errorMessage == null;
    }
}
