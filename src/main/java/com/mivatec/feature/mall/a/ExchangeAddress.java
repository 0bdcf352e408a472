/*
 * Holds the four details a user enters to claim an exchanged item. FillAddressView fills it from
 * trimmed, validated input and hands it to its submit listener. Each setter returns this so the
 * calls can be chained.
 */
package com.mivatec.feature.mall.a;

public class ExchangeAddress {
    private String name;
    private String mobile;
    private String email;
    private String address;

    public String getName() {
        return name;
    }

    public ExchangeAddress setName(String name) {
        this.name = name;
        return this;
    }

    public String getMobile() {
        return mobile;
    }

    public ExchangeAddress setMobile(String mobile) {
        this.mobile = mobile;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public ExchangeAddress setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public ExchangeAddress setAddress(String address) {
        this.address = address;
        return this;
    }
}
