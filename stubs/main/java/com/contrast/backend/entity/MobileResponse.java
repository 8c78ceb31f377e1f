// Stand-in for the account/billing server client's answer (com.contrast.backend).
package com.contrast.backend.entity;

public class MobileResponse<T> {
    private final boolean success;
    private final int code;
    private final String message;
    private final T data;

    public MobileResponse(boolean success, int code, String message, T data) {
        this.success = success;
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public boolean getSuccess() { return success; }

    public int getCode() { return code; }

    public String getMessage() { return message; }

    public T getData() { return data; }

    @Override
    public String toString() {
        return "MobileResponse(success=" + success + ", code=" + code + ", message=" + message + ", data=" + data + ")";
    }
}
