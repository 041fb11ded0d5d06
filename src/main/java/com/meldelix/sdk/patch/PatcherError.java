/*
 * Carries a failure's category code and its message together as one mutable value whose fields
 * setters can replace after construction.
 */
package com.meldelix.sdk.patch;

public class PatcherError {

    public enum CODE {
        ERROR_TOC_DOWNLOAD_FAILED,
        ERROR_NOT_A_TOC_FILE,
        PROCESSING_ERROR
    }

    private CODE _errorCode;

    private String _message;

    /**
     * Neither argument is checked, so the code or the message may be null.
     */
    public PatcherError(CODE errorCode, String message) {
        this._errorCode = errorCode;
        this._message = message;
    }

    public CODE getErrorCode() {
        return this._errorCode;
    }

    public void setErrorCode(CODE errorCode) {
        this._errorCode = errorCode;
    }

    public String getMessage() {
        return this._message;
    }

    public void setMessage(String message) {
        this._message = message;
    }
}
