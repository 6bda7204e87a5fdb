// A stand-in for the DU ad network SDK: an ad error, a() its code and b() its message.
package com.duapps.ad;

public class a_2 {

    public static final int NO_FILL = 1001;

    private final int code;
    private final String message;

    public a_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }
}
