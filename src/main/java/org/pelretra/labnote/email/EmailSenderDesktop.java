/*
 * Opens the desktop's default mail client with a pre-filled message, building a mailto URI from
 * the recipients, subject, body and an attachment parameter that holds the file's absolute path.
 */
package org.pelretra.labnote.email;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;

import org.pelretra.labnote.client.LabnoteUtil;

public class EmailSenderDesktop implements EmailSender
{
  public EmailSenderDesktop()
    {
      
    }
  public void sendFile(String  emailSubject,
                       String  body,
                       String from, 
                       Collection<String> to,
                       File file) throws IOException
    {
      String toList;
      // A null or empty recipient collection leaves the address part empty, so the URI becomes
      // mailto:?subject=...
      if (to != null && !to.isEmpty())
        {
          toList = LabnoteUtil.commaSeparateOrNone(to);
        }
      else
        {
          toList = "";
        }
      
      Desktop fDesktop = Desktop.getDesktop();
      String url = toList + "?subject=" + emailSubject
          + "&body=" + body + "&attachment=" + file.getAbsolutePath();
      
      try
        {
          // The three-argument URI constructor quotes characters that are not legal in a URI, so
          // spaces in the subject, body or path do not by themselves cause a syntax error.
          URI mailTo = new URI("mailto", url, null);
          System.out.println(mailTo);
          fDesktop.mail(mailTo);
        }
      catch (URISyntaxException e)
        {
          e.printStackTrace();
          throw new IOException("Error making URI " + e.getMessage()) ; 
        }
      
      
      
      
    }

  public static void main(String[] args)
    {
      
    }

}
