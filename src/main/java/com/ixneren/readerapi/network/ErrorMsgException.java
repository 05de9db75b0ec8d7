package com.ixneren.readerapi.network;

/**
 * 服务器或网络出错时带着给用户看的提示信息抛出。
 */
public class ErrorMsgException extends Exception {
    private static final long serialVersionUID = 1L;

    public ErrorMsgException(String msg) {
        super(msg);
    }
}
