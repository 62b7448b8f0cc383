/*
 * STAND-IN for the SMTP relay the 045_dawn SMTPMailSender sends through (SmtpServer in
 * Assistant.properties). A minimal SMTP server (RFC 5321 commands HELO/EHLO, MAIL, RCPT, DATA,
 * RSET, NOOP, QUIT) that accepts every message and keeps it: in memory for tests, and as .eml
 * files when a directory is given. JavaMail connects to port 25, so binding needs root (or the
 * CAP_NET_BIND_SERVICE capability).
 *
 * Run alone: java standin.dawn.SmtpSink [port] [directory]
 */
package standin.dawn;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SmtpSink implements Runnable {

    /** One accepted message: the envelope sender and recipients and the message text. */
    public static class Mail {
        public final String from;
        public final List<String> recipients;
        public final String data;

        Mail(String from, List<String> recipients, String data) {
            this.from = from;
            this.recipients = recipients;
            this.data = data;
        }
    }

    private final ServerSocket socket;
    private final File directory;
    private final List<Mail> mails = Collections.synchronizedList(new ArrayList<Mail>());

    public SmtpSink(int port, File directory) throws IOException {
        // Listens on loopback only, with a backlog of 50, so only clients on the same host can
        // connect.
        this.socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        this.directory = directory;
    }

    public static SmtpSink start(int port, File directory) throws IOException {
        SmtpSink sink = new SmtpSink(port, directory);
        Thread t = new Thread(sink, "smtp-sink");
        t.setDaemon(true);
        t.start();
        return sink;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 25;
        File dir = new File(args.length > 1 ? args[1] : "smtp-mails");
        dir.mkdirs();
        new SmtpSink(port, dir).run();
    }

    public List<Mail> getMails() {
        synchronized (mails) {
            return new ArrayList<Mail>(mails);
        }
    }

    public void stop() throws IOException {
        socket.close();
    }

    @Override
    public void run() {
        // Sessions run one after another on this single thread, so a second client waits until the
        // current session ends.
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                session(client);
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    System.err.println("SMTP sink: " + e);
                }
            }
        }
    }

    private void session(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
        OutputStream out = client.getOutputStream();
        reply(out, "220 localhost SMTP sink ready");
        String from = null;
        List<String> rcpts = new ArrayList<String>();
        String line;
        while ((line = in.readLine()) != null) {
            // A command is known by its first four letters alone, so a line such as MAILX counts
            // as MAIL.
            String cmd = line.length() >= 4 ? line.substring(0, 4).toUpperCase() : line.toUpperCase();
            if (cmd.equals("EHLO")) {
                reply(out, "250-localhost\r\n250 8BITMIME");
            } else if (cmd.equals("HELO")) {
                reply(out, "250 localhost");
            } else if (cmd.equals("MAIL")) {
                from = address(line);
                rcpts = new ArrayList<String>();
                reply(out, "250 OK");
            } else if (cmd.equals("RCPT")) {
                if (from == null) {
                    reply(out, "503 MAIL first");
                } else {
                    rcpts.add(address(line));
                    reply(out, "250 OK");
                }
            } else if (cmd.equals("DATA")) {
                if (rcpts.isEmpty()) {
                    reply(out, "503 RCPT first");
                    continue;
                }
                reply(out, "354 End data with <CR><LF>.<CR><LF>");
                StringBuilder data = new StringBuilder();
                while ((line = in.readLine()) != null && !line.equals(".")) {
                    // A leading dot of a text line was doubled by the client.
                    data.append(line.startsWith("..") ? line.substring(1) : line).append("\r\n");
                }
                keep(new Mail(from, rcpts, data.toString()));
                from = null;
                rcpts = new ArrayList<String>();
                reply(out, "250 OK queued");
            } else if (cmd.equals("RSET")) {
                from = null;
                rcpts = new ArrayList<String>();
                reply(out, "250 OK");
            } else if (cmd.equals("NOOP")) {
                reply(out, "250 OK");
            } else if (cmd.equals("QUIT")) {
                reply(out, "221 Bye");
                return;
            } else {
                // VRFY, which RFC 5321 lists in its minimum implementation, lands here and gets
                // 502, as do AUTH and STARTTLS, which the EHLO reply does not advertise.
                reply(out, "502 Command not implemented");
            }
        }
    }

    private void keep(Mail mail) throws IOException {
        mails.add(mail);
        if (directory != null) {
            File f = new File(directory, System.currentTimeMillis() + "-" + mails.size() + ".eml");
            Files.write(f.toPath(), mail.data.getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    /** The address inside the angle brackets of MAIL FROM:<a@b> or RCPT TO:<a@b>. */
    private static String address(String line) {
        int lt = line.indexOf('<');
        int gt = line.indexOf('>', lt + 1);
        return lt >= 0 && gt > lt ? line.substring(lt + 1, gt) : line.substring(line.indexOf(':') + 1).trim();
    }

    private static void reply(OutputStream out, String text) throws IOException {
        out.write((text + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }
}
