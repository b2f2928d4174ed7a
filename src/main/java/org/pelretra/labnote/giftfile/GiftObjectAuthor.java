/*
 * Carries an author profile in a gift, serialised as a tuple. It counts as present when the
 * client's author storage already returns a profile for the same author ID, and importing stores
 * the profile through the client.
 */
package org.pelretra.labnote.giftfile;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.profile.AuthorProfile;

/**
 *  Author profile that is being given
 */
public class GiftObjectAuthor implements GiftObject
{
    public AuthorProfile p;
    @Override
    public void fromStream(DataInputStream dis) throws IOException {
        // A fresh profile is built on each read, so a reused object does not start from an earlier
        // profile's fields.
        p = new AuthorProfile();
        p.fromTuple(TupleFormat.fromStream(dis,100000));
        
    }

    @Override
    public void toStream(DataOutputStream dos) throws IOException {
        p.toTuple(false).toStream(dos);
    }

    @Override
    public boolean giftExistsLocally(Client client) throws IOException
    {
      if (client.authorStorage.getProfile(p.authorID)!=null)
        return true;
      else
        return false;
    }
    
    public void copyGift(Client client) throws IOException
    {
      client.storeProfile(p);
    }
}
