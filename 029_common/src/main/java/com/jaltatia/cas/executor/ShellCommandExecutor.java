/*
 * Starts one external process from a fixed argument list, drains its standard and error output on
 * two background threads while the caller waits, and stores the collected lines once the run ends.
 * execute(long) is the only path that starts a process; the getters only return what the last
 * finished run stored, and they fail until a run has finished. The three volatile fields are
 * written at the end of each run, so another thread calling the getters sees the latest lists.
 */
package com.jaltatia.cas.executor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs one external command (a script or program with its arguments, no shell in between) and
 * keeps its standard and error output as lists of lines. Each execute call runs the command
 * anew and replaces the output of the previous run.
 */
public class ShellCommandExecutor {

    /** Exit code reported when the command was stopped because it ran past its timeout. */
    public static final int TIMEOUT_EXIT_CODE = 124;

    private final List<String> command;
    private volatile List<String> commandOutput = Collections.emptyList();
    private volatile List<String> errorOutput = Collections.emptyList();
    private volatile boolean executed;

    public ShellCommandExecutor(String cmd, String... args) {
        List<String> list = new ArrayList<>();
        list.add(cmd);
        if (args != null) {
            Collections.addAll(list, args);
        }
        // The argument list is fixed at construction; a null args array leaves just the command
        // itself.
        this.command = Collections.unmodifiableList(list);
    }

    /**
     * Runs the command and waits for it to end.
     *
     * @return the exit code of the command
     * @throws IOException if the command cannot be started or the wait is interrupted
     */
    public int execute() throws IOException {
        return execute(0);
    }

    /**
     * Runs the command and waits at most timeoutMs for it to end; a command still running then
     * is stopped and {@link #TIMEOUT_EXIT_CODE} is returned.
     *
     * @param timeoutMs the longest wait in ms; 0 or less waits without limit
     * @return the exit code of the command
     * @throws IOException if the command cannot be started or the wait is interrupted
     */
    public int execute(long timeoutMs) throws IOException {
        Process process = new ProcessBuilder(command).start();
        // Standard input is closed at once, so a command that reads input sees its end instead of
        // waiting for data.
        process.getOutputStream().close();
        List<String> out = Collections.synchronizedList(new ArrayList<>());
        List<String> err = Collections.synchronizedList(new ArrayList<>());
        // Both streams are drained while the caller waits; a process whose output pipe fills up
        // would otherwise block and never end.
        Thread outReader = startReader(process.getInputStream(), out);
        Thread errReader = startReader(process.getErrorStream(), err);
        try {
            int exitCode;
            if (timeoutMs > 0) {
                if (process.waitFor(timeoutMs, TimeUnit.MILLISECONDS)) {
                    exitCode = process.exitValue();
                } else {
                    process.destroyForcibly();
                    // After a forced stop the wait is bounded to 5 s, and TIMEOUT_EXIT_CODE is
                    // returned whether or not the process has ended by then.
                    process.waitFor(5, TimeUnit.SECONDS);
                    exitCode = TIMEOUT_EXIT_CODE;
                }
            } else {
                exitCode = process.waitFor();
            }
            // Each reader gets at most 5 s to finish, so a stream kept open by a child process
            // cannot hang the call; lines read after that are not part of this run's output.
            outReader.join(5000);
            errReader.join(5000);
            return exitCode;
        } catch (InterruptedException e) {
            process.destroyForcibly();
            // The interrupt flag is set again so callers further up still see the interrupt.
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while running " + command.get(0), e);
        } finally {
            // This runs on return, timeout and interrupt alike, so the lines read so far are kept;
            // if start() itself fails, this block is never reached and the previous results
            // remain.
            executed = true;
            // Copies are taken because the reader threads may still add lines to the synchronized
            // lists.
            commandOutput = new ArrayList<>(out);
            errorOutput = new ArrayList<>(err);
        }
    }

    private void checkRun() throws IOException {
        if (!executed) {
            throw new IOException("The command " + command.get(0) + " has not been run");
        }
    }

    private static Thread startReader(InputStream stream, List<String> lines) {
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    lines.add(line);
                }
            } catch (IOException e) {
                // the process ended or was stopped; the lines read so far are kept
            }
        }, "shell-output-reader");
        // Daemon readers do not keep the JVM alive when a stream never closes.
        reader.setDaemon(true);
        reader.start();
        return reader;
    }

    /**
     * @return the standard output lines of the last run
     * @throws IOException when the command has not been run yet
     */
    public List<String> getCommandOutput() throws IOException {
        checkRun();
        return commandOutput;
    }

    /**
     * @return the error output lines of the last run
     * @throws IOException when the command has not been run yet
     */
    public List<String> getErrorOutput() throws IOException {
        checkRun();
        return errorOutput;
    }

    @Override
    public String toString() {
        return String.join(" ", command);
    }
}
