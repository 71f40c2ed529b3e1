/*
 * The sign-in reply maps into a result code, a message and a ReplyData block. ReplyData holds the
 * score, the total score, the signed day count and the signed flag.
 */
package com.elveza.sdk.home.bean.me;

/** The reply of the sign-in service: whether it succeeded and the account's score. */
public class SignedReply {

    private int Result;
    private String Message;
    private ReplyData Data;

    /**
     * Only a Result of exactly 1 counts as success; a reply without Result leaves it at 0, which
     * reads as failure.
     */
    public boolean isSuccess() {
        return Result == 1;
    }

    public String getMessage() {
        return Message;
    }

    /**
     * Returns the Data block, not the Result code, and is null when the reply carries no data.
     */
    public ReplyData getResult() {
        return Data;
    }

    public static class ReplyData {
        private int Score;
        private int TotalScore;
        private int Signed_Day;
        private boolean IsSigned;

        public int getScore() {
            return Score;
        }

        public int getTotalScore() {
            return TotalScore;
        }

        public int getSigned_Day() {
            return Signed_Day;
        }

        public boolean isSigned() {
            return IsSigned;
        }
    }
}
