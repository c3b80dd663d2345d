// Stand-in for the IMA SDK's ad error (see AdEvent.java), with a few of its error codes.
package com.google.ads.interactivemedia.v3.api;

public class AdError {
    public enum AdErrorCode {
        VAST_LOAD_TIMEOUT(301), VIDEO_PLAY_ERROR(400), UNKNOWN_ERROR(900), VAST_EMPTY_RESPONSE(1009);

        private final int errorNumber;

        AdErrorCode(int errorNumber) {
            this.errorNumber = errorNumber;
        }

        public int getErrorNumber() { return errorNumber; }
    }

    private final AdErrorCode errorCode;
    private final String message;

    public AdError(AdErrorCode errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public AdErrorCode getErrorCode() { return errorCode; }
    public String getMessage() { return message; }
}
