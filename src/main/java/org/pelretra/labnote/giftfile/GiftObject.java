/*
 * One item carried in a gift file, able to serialise itself, report whether the client already
 * holds it, and import itself into the client.
 */
package org.pelretra.labnote.giftfile;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.Client;

public interface GiftObject
{
  public void fromStream(DataInputStream dis) throws IOException;
  public void toStream(DataOutputStream dos) throws IOException;
  public boolean giftExistsLocally(Client client) throws IOException;
  
  public void copyGift(Client client) throws IOException;
}
