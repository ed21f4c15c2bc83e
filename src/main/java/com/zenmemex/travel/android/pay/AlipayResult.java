package com.zenmemex.travel.android.pay;

/**
 * The string Alipay's PayTask.pay returns: resultStatus={9000};memo={...};result={...}.
 * resultStatus 9000 is paid, 8000 is being confirmed, 6001 is cancelled by the user.
 */
public class AlipayResult {

    private String rawResult;
    private String resultStatus;
    private String memo;
    private String result;

    public AlipayResult(String rawResult) {
        this.rawResult = rawResult;
    }

    public void parseResult() {
        resultStatus = getValue("resultStatus");
        memo = getValue("memo");
        result = getValue("result");
    }

    public void parse() {
        parseResult();
    }

    /** Text between "key={" and the closing brace; the result part may itself hold braces. */
    private String getValue(String key) {
        int start = rawResult == null ? -1 : rawResult.indexOf(key + "={");
        if (start == -1) {
            return null;
        }
        start += key.length() + 2;
        int end = "result".equals(key) ? rawResult.lastIndexOf("}") : rawResult.indexOf("}", start);
        return end < start ? null : rawResult.substring(start, end);
    }

    /** The resultStatus code, e.g. "9000". */
    public String getResultInfo() {
        return resultStatus;
    }

    public String getResult() {
        return resultStatus;
    }
}
