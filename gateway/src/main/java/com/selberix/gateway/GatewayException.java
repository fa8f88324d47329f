package com.selberix.gateway;

/**
 * A failure of the gateway itself, such as an unknown message or an unusable type.
 */
public class GatewayException extends Exception {

    public GatewayException(String message) {
        super(message);
    }
}
