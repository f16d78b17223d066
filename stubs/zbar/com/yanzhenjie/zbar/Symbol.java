/*
 * Stand-in for the zbar library's Symbol (com.yanzhenjie.zbar): one decoded code's text.
 */
package com.yanzhenjie.zbar;

public class Symbol {
    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
