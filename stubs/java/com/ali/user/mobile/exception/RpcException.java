// Stand-in for the Ali user SDK's RpcException (not served): a failed call to the account service.
package com.ali.user.mobile.exception;

public class RpcException extends RuntimeException {
    public RpcException(String message) {
        super(message);
    }
}
