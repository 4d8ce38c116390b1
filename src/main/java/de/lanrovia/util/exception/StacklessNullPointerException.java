/*
 * A NullPointerException that skips recording a stack trace, which makes throwing it cheaper.
 */
package de.lanrovia.util.exception;

public class StacklessNullPointerException extends NullPointerException {
        public StacklessNullPointerException() {
                super();
        }

        public StacklessNullPointerException(String message) {
                super(message);
        }

        /**
         * Returning this unchanged leaves the stack trace empty.
         */
        @Override
        public synchronized Throwable fillInStackTrace() {
                return this;
        }
}
