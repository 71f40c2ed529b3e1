/*
 * Stand-in for the social SDK's sign-in event (not served), posted on the event bus: the kind
 * (a(), 2 for a WeChat sign-in) and the result (b(), 1 for signed in).
 */
package com.elbbbird.android.socialsdk.otto;

public class a_2 {

    private final int kind;
    private final int result;

    public a_2(int kind, int result) {
        this.kind = kind;
        this.result = result;
    }

    public int a() {
        return kind;
    }

    public int b() {
        return result;
    }
}
