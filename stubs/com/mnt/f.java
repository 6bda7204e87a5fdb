// A stand-in for the BatMobi ad network SDK: the kinds of ads; a() is the kind's number in a request.
package com.mnt;

public enum f {
    NATIVE(1);

    private final int type;

    f(int type) {
        this.type = type;
    }

    public int a() {
        return type;
    }
}
