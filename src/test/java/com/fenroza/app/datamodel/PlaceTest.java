/*
 * Checks that Place, built from a Gson object, fills its image and coordinates from the JSON,
 * including the WORLDWIDE type and a null latitude.
 */
package com.fenroza.app.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonParser;

import org.junit.Test;

/** Places as check-in and the place feed read them from the server. */
public class PlaceTest {

    @Test
    public void worldwidePlaceHasNoImageAndSitsAtZero() {
        // Gson's parser accepts the unquoted keys and single quotes here; this object has no
        // image, lat or long key.
        Place place = new Place(JsonParser.parseString("{id: 'w', type: 'WORLDWIDE', name: 'World', address: ''}")
                .getAsJsonObject());

        assertEquals("", place.getImage());
        assertEquals(0f, place.getLat(), 0f);
        assertEquals(0f, place.getLng(), 0f);
    }

    @Test
    public void nullCoordinatesStayUnset() {
        // lat is explicitly null, while the longitude is read from the "long" key.
        Place place = new Place(JsonParser.parseString(
                "{id: 'p', type: 'CAFE', name: 'Cafe', address: 'Main St', image: 'i.jpg', google_id: 'g', lat: null, long: 12.5}")
                .getAsJsonObject());

        assertEquals("i.jpg", place.getImage());
        assertNull(place.getLat());
        assertEquals(12.5f, place.getLng(), 0f);
    }
}
