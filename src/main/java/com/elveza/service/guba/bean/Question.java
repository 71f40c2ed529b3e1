package com.elveza.service.guba.bean;

/** The answer to asking a question: status 0 for success, the new question's id under result. */
public class Question {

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
        private String id;

        public String getId() {
            return id;
        }
    }
}
