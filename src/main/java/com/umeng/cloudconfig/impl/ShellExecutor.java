/*
 * Runs a single command line through Runtime.exec and gathers its exit code, standard output and
 * error output into a CommandResult. Output is read fully, stdout then stderr, before the process
 * is awaited. On both the normal and the failing path the streams are closed and the process is
 * destroyed.
 */
package com.umeng.cloudconfig.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class ShellExecutor {
   public static final ShellExecutor INSTANCE;

   private ShellExecutor() {
   }

   public static CommandResult run(String command) {
      return execute(command);
   }

   private static CommandResult execute(String command) {
      // Blank commands are not run, and the result is code -1 with empty messages.
      if (StringUtil.isBlank(command)) {
         return new CommandResult(-1, "", "");
      } else {
         StringBuilder successMsg = new StringBuilder();
         StringBuilder errorMsg = new StringBuilder();
         // Stays -1 unless waitFor returns, so any failure before then reports -1.
         int code = -1;
         Process process = null;
         BufferedReader reader = null;
         BufferedReader errorReader = null;

         try {
            process = Runtime.getRuntime().exec(command);
            // Both streams are decoded as UTF-8.
            reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream(), "UTF-8"));
            String line = reader.readLine();
            if (line != null) {
               // Lines are joined with no separator. The first line is kept even if it would match
               // the filter below.
               successMsg.append(line);

               while((line = reader.readLine()) != null) {
                  // the ping summary lines are left out
                  if (!StringUtil.contains(line, "ping statistics")
                     && !StringUtil.contains(line, "rtt min")) {
                     successMsg.append(line);
                  }
               }
            }

            String errorLine = errorReader.readLine();
            if (errorLine != null) {
               errorMsg.append(errorLine);

               while((errorLine = errorReader.readLine()) != null) {
                  errorMsg.append(errorLine);
               }
            }
            // Waited for only once its output is read, so a command that fills the pipe can exit.
            code = process.waitFor();
         } catch (Throwable e) {
            // Any error, including interruption of waitFor, lands here and returns whatever output
            // was gathered so far.
            try {
               if (reader != null) {
                  reader.close();
               }

               if (errorReader != null) {
                  errorReader.close();
               }

               if (process != null) {
                  process.destroy();
               }
            } catch (IOException closeError) {
               // the collected output is returned anyway
            }

            return new CommandResult(code, successMsg.toString(), errorMsg.toString());
         }

         try {
            reader.close();
            errorReader.close();
            if (process != null) {
               process.destroy();
            }
         } catch (IOException e) {
            // the collected output is returned anyway
         }

         return new CommandResult(code, successMsg.toString(), errorMsg.toString());
      }
   }

   static {
      INSTANCE = new ShellExecutor();
   }
}
