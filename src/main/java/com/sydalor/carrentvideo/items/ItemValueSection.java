/*
 * Groups ItemValue entries under a section name. The list passed in is stored by reference, not
 * copied.
 */
package com.sydalor.carrentvideo.items;

import java.util.ArrayList;

public class ItemValueSection {
    public String nameItemValueSection;
    public ArrayList<ItemValue> items;

    public ItemValueSection(String nameItemValueSection, ArrayList<ItemValue> items) {
        this.nameItemValueSection = nameItemValueSection;
        this.items = items;
    }
}
