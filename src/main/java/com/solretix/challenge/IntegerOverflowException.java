/*
 * Signals an integer overflow with the fixed message "Integer overflow".
 */
package com.solretix.challenge;

public final class IntegerOverflowException extends Errors.MessageException {
   public IntegerOverflowException() {
      super("Integer overflow");
   }
}
