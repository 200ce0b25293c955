/*
 * Parses a raw body the way HttpClient hands it over: parseResponse runs on an instance made by
 * reflection. The test checks the type, item count, item values and pagination that come back.
 */
package com.melbevio.sport360.service.sport.response;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A plain Application replaces the app's own one, so the test runs without it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FixturesIdsResponseTest {

    @Test
    public void parsesTheBodyAsHttpClientHandsItOver() throws Exception {
        String body = "{\"status_code\":0,\"pagination\":{\"current_page\":1,\"next_page\":2},\"data\":[7,3]}";
        BaseResponse response = ((BaseResponse) FixturesIdsResponse.class.newInstance()).parseResponse(body);

        assertEquals(FixturesIdsResponse.class, response.getClass());
        assertEquals(2, response.getSize());
        // Items are longs: index 1 of [7,3] is 3L.
        assertEquals(3L, response.getItem(1));
        assertEquals(2, response.pagination.next_page);
    }
}
