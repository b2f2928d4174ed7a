package org.pelretra.labnote.client.favourite;

/**
 * Marks a type that an author can keep among the favourites of his profile. T is the type
 * itself; FavouriteRegistry maps each such class to its FavouriteSerializer.
 */
public interface FavouriteObject<T> {

}
