// Stand-in for JDIC's Message (not served): the subject, body and attachments of a mail to open.
package org.jdesktop.jdic.desktop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds subject, body and attachments only; JDIC's Message also holds To, Cc and Bcc addresses.
 */
public class Message {
    private String subject = "", body = "";
    private final List<String> attachments = new ArrayList<String>();

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubject() {
        return subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public void setAttachments(List<String> files) throws IOException {
        for (String f : files)
            if (!new File(f).isFile())
                throw new IOException("Attachment not found: " + f);
        attachments.clear();
        attachments.addAll(files);
    }

    public List<String> getAttachments() {
        return attachments;
    }
}
