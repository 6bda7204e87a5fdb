// A stand-in for the BatMobi ad network SDK: an ad error, a() its message.
package com.mnt;

public class b_2 {

    private final String message;

    public b_2(String message) {
        this.message = message;
    }

    public String a() {
        return message;
    }
}
