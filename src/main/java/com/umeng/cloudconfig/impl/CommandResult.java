/*
 * Immutable outcome of a shell command: an exit code plus the collected standard output and error
 * text. Equality and hashing use all three fields, and null messages hash as 0.
 */
package com.umeng.cloudconfig.impl;

public final class CommandResult {
   private final int code;
   private final String errorMsg;
   private final String successMsg;

   public CommandResult(int code, String successMsg, String errorMsg) {
      this.code = code;
      this.successMsg = successMsg;
      this.errorMsg = errorMsg;
   }

   public final int getCode() {
      return this.code;
   }

   public final String getSuccessMsg() {
      return this.successMsg;
   }

   public final String getErrorMsg() {
      return this.errorMsg;
   }

   /**
    * Both messages pass through StringUtil.replace with ":" and "#" before they go into the text.
    */
   public final String toString() {
      return "Result(code=" + this.code + " successMsg=" + StringUtil.replace(this.successMsg, ":", "#") + " errorMsg=" + StringUtil.replace(this.errorMsg, ":", "#") + ")";
   }

   public final int hashCode() {
      int result = this.code * 31;
      String text = this.successMsg;
      int errorHash = 0;
      int successHash;
      if (text != null) {
         successHash = text.hashCode();
      } else {
         successHash = 0;
      }

      text = this.errorMsg;
      if (text != null) {
         errorHash = text.hashCode();
      }

      // Standard 31-based combination: code 2 with both messages null gives (2*31+0)*31+0 = 1922.
      return (result + successHash) * 31 + errorHash;
   }

   public final boolean equals(Object other) {
      // The same reference short-circuits to true, and any object that is not a CommandResult
      // gives false.
      if (this != other) {
         if (other instanceof CommandResult) {
            CommandResult result = (CommandResult)other;
            if (this.code == result.code && Checks.areEqual(this.successMsg, result.successMsg) && Checks.areEqual(this.errorMsg, result.errorMsg)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }
}
