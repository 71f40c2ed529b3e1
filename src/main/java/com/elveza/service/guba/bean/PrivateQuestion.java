package com.elveza.service.guba.bean;

/** The answer to asking a private question: status 0 for success, the question's id under result. */
public class PrivateQuestion {

    private int status;
    private String message;
    private Result result;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String qId;

        public String getqId() {
            return qId;
        }
    }
}
