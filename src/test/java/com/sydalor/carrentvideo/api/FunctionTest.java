/*
 * searchInJson must skip a "b": followed by 1 and still match a later "b":{}, but a later array
 * does not match.
 */
package com.sydalor.carrentvideo.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FunctionTest {

    @Test
    public void searchInJsonLooksPastATagWithNoBraceAfterIt() {
        Function function = new Function();
        assertTrue(function.searchInJson("{\"b\":1,\"b\":{}}", "\"b\":"));
        assertFalse(function.searchInJson("{\"b\":1,\"b\":[]}", "\"b\":"));
    }
}
