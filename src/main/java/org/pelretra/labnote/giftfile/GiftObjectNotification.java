/*
 * Carries one notification in a gift as a tuple and imports it into the client's notification
 * storage.
 */
package org.pelretra.labnote.giftfile;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.notification.Notification;
import org.pelretra.labnote.client.notification.NotificationID;

public class GiftObjectNotification implements GiftObject
{
  public Notification notification;
  
  @Override
  public void fromStream(DataInputStream dis) throws IOException
  {
    notification = Notification.fromTuple(TupleFormat.fromStream(dis,10000));
  }

  @Override
  public void toStream(DataOutputStream dos) throws IOException
  {
    notification.toTuple().toStream(dos);
  }

  @Override
  public boolean giftExistsLocally(Client client) throws IOException
  {
    // The ID is computed by the notification rather than read from the stream. A notification that
    // is stored but marked deleted counts as absent, so the gift is reported as new.
    NotificationID id=notification.calculateID();
    if (client.notificationStorage.getNotification(id)!=null && !client.notificationStorage.isDeleted(id))
    {
      return true;
    }
    else
      return false;
  }
  
  public void copyGift(Client client) throws IOException
  {
    client.notificationStorage.storeNotification(notification);
  }

}
