/*
 * Declares one operation: mailing a file with a subject and body to a collection of recipient
 * addresses.
 */
package org.pelretra.labnote.email;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

/**
 * Sends a file by email
 */
public interface EmailSender
{
  public void sendFile(String emailSubject, String body, String from, Collection<String> to, File file) throws IOException;
}
