/*
 * Holds one checklist section: its position in the source array, UID, name and child count. All
 * four are kept as strings exactly as passed in, with no parsing or checking.
 */
package com.sydalor.carrentvideo.items;

public class ItemSection {

    public String numberInArraySection;
    public String uidSection;
    public String nameSection;
    public String childCountSection;

    public ItemSection(
            String numberInArraySection,
            String uidSection,
            String nameSection,
            String childCountSection
    ) {
        this.numberInArraySection = numberInArraySection;
        this.uidSection = uidSection;
        this.nameSection = nameSection;
        this.childCountSection = childCountSection;


    }

}
