/*
 * An unchecked exception that carries a message and a cause but no stack trace.
 */
package de.lanrovia.util.exception;

public class StacklessRuntimeException extends RuntimeException {

        public StacklessRuntimeException() {
                super();
        }

        public StacklessRuntimeException(String message, Throwable cause) {
                super(message, cause);
        }

        public StacklessRuntimeException(String s) {
                super(s);
        }

        public StacklessRuntimeException(Throwable cause) {
                super(cause);
        }

        /**
         * The Throwable constructors call this. Returning without filling anything in leaves
         * getStackTrace empty.
         */
        @Override
        public synchronized Throwable fillInStackTrace() {
                return this;
        }
}
