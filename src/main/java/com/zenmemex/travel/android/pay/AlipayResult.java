/*
 * Pulls out the code between "resultStatus={" and the next "}" in the raw string. getResultInfo
 * returns null until parseResult has run.
 */
package com.zenmemex.travel.android.pay;

/**
 * The string Alipay's PayTask.pay returns: resultStatus={9000};memo={...};result={...}. Only the
 * status is read: 9000 paid, 8000 being confirmed, 6001 cancelled by the user, others failed.
 */
public class AlipayResult {

    private String rawResult;
    private String resultStatus;

    public AlipayResult(String rawResult) {
        this.rawResult = rawResult;
    }

    public void parseResult() {
        // For resultStatus={6001};memo={} the start lands on the 6 after the marker and the end on
        // the following brace, giving 6001. A null input or a missing marker leaves the status
        // null.
        int start = rawResult == null ? -1 : rawResult.indexOf("resultStatus={");
        if (start != -1) {
            start += "resultStatus={".length();
            int end = rawResult.indexOf("}", start);
            // A marker with no closing brace after it gives null.
            resultStatus = end == -1 ? null : rawResult.substring(start, end);
        }
    }

    /** The resultStatus code, e.g. "9000"; null if the string has none. */
    public String getResultInfo() {
        return resultStatus;
    }
}
