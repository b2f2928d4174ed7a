/*
 * Carries one favourite in a gift, serialised through the favourite registry, and checks it
 * against or imports it into the current user's profile.
 */
package org.pelretra.labnote.giftfile;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.favourite.FavouriteObject;
import org.pelretra.labnote.client.favourite.FavouriteRegistry;

public class GiftObjectFavourite implements GiftObject
{
  public FavouriteObject<?> f;
  @Override
  public void fromStream(DataInputStream dis) throws IOException
  {
    f=FavouriteRegistry.fromStream(dis);
  }

  @Override
  public void toStream(DataOutputStream dos) throws IOException
  {
    FavouriteRegistry.toStream(dos, f);

  }

  @Override
  public boolean giftExistsLocally(Client client) throws IOException
  {
    // Without a current user profile the favourite counts as absent, and copyGift below then does
    // nothing.
    if (client.getCurrentUserProfile() != null)
      return client.getCurrentUserProfile().hasFavourite(f);
    else
      return false;
  }
  
  public void copyGift(Client client) throws IOException
  {
    if (client.getCurrentUserProfile() != null)
    {
      client.getCurrentUserProfile().addFavourite(f);
      // The profile is stored again right after the favourite is added, so the addition is saved
      // and not only held in memory.
      client.authorStorage.storeProfile(client.getCurrentUserProfile());
    }
  }
}
