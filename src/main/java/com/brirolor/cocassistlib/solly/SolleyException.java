/*
 * The one error type that error listeners receive. Each instance carries an ErrorEnum, and callers
 * compare its int code through getErrorCode.
 */
package com.brirolor.cocassistlib.solly;

/**
 * 网络请求异常
 */
public class SolleyException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * 异常类型
     */
    public enum ErrorEnum {
        /**
         * 连接失败（网络或HTTP错误）
         */
        ERROR_CONNECT(1),
        /**
         * 没有结果
         */
        ERROR_NULL(2),
        /**
         * 服务器返回的错误，或无法解析的SOAP应答
         */
        ERROR_SOAP(3);

        private final int code;

        ErrorEnum(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private final ErrorEnum mError;

    public SolleyException(ErrorEnum error, String message) {
        super(message);
        mError = error;
    }

    public SolleyException(ErrorEnum error, Throwable cause) {
        // The cause's own message becomes this exception's message, so getMessage shows the
        // underlying text; a null cause leaves the message null.
        super(cause == null ? null : cause.getMessage(), cause);
        mError = error;
    }

    /**
     * 异常代码，见 {@link ErrorEnum#getCode()}
     */
    public int getErrorCode() {
        // Returns 1, 2 or 3, so checks are written as getErrorCode() == ErrorEnum.X.getCode().
        return mError.getCode();
    }
}
