/**
 * Stand-in for RongCloud IMLib's RongIMClient (not served): the callback, status and error types
 * the app uses. The working client (connection, sync, local messages) is io.rong.imkit.RongIM.
 */
package io.rong.imlib;

import io.rong.imlib.model.Message;

public class RongIMClient {

    public enum ErrorCode {
        /** No IM server is set, or it could not be reached. */
        NETWORK_UNAVAILABLE("网络不可用"),
        /** Nobody is connected. */
        NOT_CONNECTED("未连接"),
        TOKEN_INCORRECT("token无效"),
        REJECTED_BY_BLACKLIST("已被对方加入黑名单"),
        UNKNOWN("未知错误");

        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public enum BlacklistStatus {
        IN_BLACK_LIST(0),
        NOT_IN_BLACK_LIST(1);

        private final int value;

        BlacklistStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    /** onSuccess gets the signed-in user's id. */
    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    /** onSuccess gets the ids of the users the signed-in user has blacklisted. */
    public abstract static class GetBlacklistCallback extends ResultCallback<String[]> {
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        /** left = how many of the messages that arrived together are still to come. */
        boolean onReceived(Message message, int left);
    }
}
