/*
 * A checked exception that never captures a stack trace, because fillInStackTrace returns at once.
 */
package de.lanrovia.util.exception;

public class StacklessException extends Exception {
        public StacklessException() {
        	super();
        }

        @Override
        public synchronized Throwable fillInStackTrace() {
                return this;
        }
}
