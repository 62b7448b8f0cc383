/*
 * Sends voice mails through SMTPMailSender to a local SmtpSink on port 25 and reads each captured
 * message back with JavaMail's MimeMessage parser. The sink keeps every mail it has received for
 * the whole class, which is why the cases run in a fixed order. The first case checks envelope,
 * subject, text part and WAV attachment; the second checks the mail whose body is the audio
 * itself.
 */
package com.jaltatia.dawn.smtpmailintegration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.dawn.SmtpSink;

/**
 * A voice mail sent over SMTP to the host Assistant.properties names (127.0.0.1), where the SMTP
 * sink stand-in listens on port 25.
 * The cases run in name order, as they share the sink's mail list.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SMTPMailSenderTest {

    private static SmtpSink sink;

    @BeforeClass
    public static void startSink() throws Exception {
        // Port 25 is fixed because the sender takes only its host from Assistant.properties.
        sink = SmtpSink.start(25, null);
    }

    @AfterClass
    public static void stopSink() throws Exception {
        sink.stop();
    }

    @Test
    public void mailWithVoiceAttachmentIsSentToTheFirstRecipient() throws Exception {
        // The bytes are only a WAV-like header; the check below compares them byte for byte, not
        // as audio.
        byte[] wav = "RIFF....WAVEfmt ".getBytes(StandardCharsets.US_ASCII);

        boolean sent = new SMTPMailSender().sendEmailWithAudioFileAsAttachment(
                new String[] {"bob@dawn.test", "carol@dawn.test"}, "alice@dawn.test", "Voice message", "You have a message", wav);

        assertTrue(sent);
        List<SmtpSink.Mail> mails = sink.getMails();
        // A single mail whose envelope names only bob: only the first of the two recipients is
        // used.
        assertEquals(1, mails.size());
        assertEquals("alice@dawn.test", mails.get(0).from);
        assertEquals(Arrays.asList("bob@dawn.test"), mails.get(0).recipients);
        // Decoding as ISO-8859-1 maps every character back to exactly one byte, so the MIME parser
        // sees the mail exactly as it was stored.
        MimeMessage msg = new MimeMessage(Session.getInstance(new Properties()),
                new ByteArrayInputStream(mails.get(0).data.getBytes(StandardCharsets.ISO_8859_1)));
        assertEquals("Voice message", msg.getSubject());
        Multipart parts = (Multipart) msg.getContent();
        assertEquals(2, parts.getCount());
        assertEquals("You have a message", parts.getBodyPart(0).getContent());
        Part audio = parts.getBodyPart(1);
        // The second part is the attachment, typed audio/x-wav and named vmmsg.wav.
        assertTrue(audio.isMimeType("audio/x-wav"));
        assertEquals("vmmsg.wav", audio.getFileName());
        assertTrue(Arrays.equals(wav, audio.getInputStream().readAllBytes()));
    }

    @Test
    public void voiceMessageWithItsBodyAsAudioIsSent() throws Exception {
        // The string "RIFF" is sent as the audio content of the body.
        assertTrue(new SMTPMailSender().sendEmailWithAudioFileAsBody(
                new String[] {"bob@dawn.test"}, "alice@dawn.test", "Voice message", "RIFF", null));

        // The newest mail is taken, because the sink list still holds the first case's mail.
        List<SmtpSink.Mail> mails = sink.getMails();
        MimeMessage msg = new MimeMessage(Session.getInstance(new Properties()),
                new ByteArrayInputStream(mails.get(mails.size() - 1).data.getBytes(StandardCharsets.ISO_8859_1)));
        Part body = ((Multipart) msg.getContent()).getBodyPart(0);
        assertTrue(body.isMimeType("audio/x-wav"));
        assertEquals("RIFF", new String(body.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1));
    }
}
