package com.lannonex.billing;

/**
 * Represents the result of an in-app billing operation.
 * A result is composed of a response code (an integer) and possibly a
 * message (String). You can get those by calling
 * {@link #getResponse} and {@link #getMessage()}, respectively. You
 * can also inquire whether a result is a success or a failure by
 * calling {@link #isSuccess()} and {@link #isFailure()}.
 */
public class IabResult {
    /**
     * The response code.
     */
    int mResponse;
    /**
     * The result message, including the response description.
     */
    String mMessage;

    /**
     * Creates a new instance of {@link IabResult}
     * @param response response code as an integer
     * @param message message as a {@link String}, may be {@code null} or empty
     */
    public IabResult(int response, String message) {
        // Zero means success; every other code, including negatives, counts as failure.
        mResponse = response;
        // A null, empty or whitespace-only message is replaced by the description of the response
        // code.
        if (message == null || message.trim().length() == 0) {
            mMessage = IabHelper.getResponseDesc(response);
        }
        else {
            // A supplied message keeps the code's description appended, e.g. "Purchase failed
            // (response: <description>)".
            mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }
    
    /**
     * Gets the response code.
     * @return Response code as an integer
     */
    public int getResponse() { return mResponse; }
    
    /**
     * Gets the result message.
     * @return Result message as a {@link String}
     */
    public String getMessage() { return mMessage; }
    
    /**
     * Checks whether the result has a success code or not.
     * @return {@code true} if response code is {@code 0}
     */
    public boolean isSuccess() { return mResponse == 0; }
    
    /**
     * Checks whether the result has a failure code or not.
     * @return {@code true} if response code is anything other than {@code 0}
     */
    public boolean isFailure() { return !isSuccess(); }
    
    /**
     * Gets the IAB result description with the message as a {@link String}.
     * @return Preformatted IAB result description as a {@link String}
     */
    public String toString() { return "IabResult: " + getMessage(); }
    
}
