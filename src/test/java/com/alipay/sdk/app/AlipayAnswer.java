package com.alipay.sdk.app;

/** Lets a test make the Alipay stand-in answer with another status; reset() brings back "unpaid". */
public final class AlipayAnswer {

    private AlipayAnswer() {
    }

    public static void set(String resultStatus) {
        PayTask.resultStatus = resultStatus;
    }

    public static void reset() {
        PayTask.resultStatus = "6001";
    }
}
