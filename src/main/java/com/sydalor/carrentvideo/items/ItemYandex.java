/*
 * Pairs a name with a download link, and stores both strings as given.
 */
package com.sydalor.carrentvideo.items;

public class ItemYandex {
    public String name;
    public String downloardLink;

    public ItemYandex(String name, String downloardLink) {
        this.name = name;
        this.downloardLink = downloardLink;
    }
}
