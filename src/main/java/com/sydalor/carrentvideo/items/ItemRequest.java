/*
 * Holds one saved request as twenty-six string fields and converts it to and from a single line
 * joined by the *Элемент separator. toString writes the fields in a fixed order, and the
 * one-string constructor reads them back by position. The two must therefore list the fields in
 * the same order. Adding, removing or moving a field means changing both together, or older saved
 * lines map to the wrong fields.
 */
package com.sydalor.carrentvideo.items;

public class ItemRequest {

    public String requestStatus;
    public String creatorFIO;
    public String last_screen;
    public String is_cargo_auto;
    public String is_vnutrennin_osmotr;
    public String event_id;
    public String create_time;
    public String create_date;
    public String car_vin;
    public String car_milleage;
    public String dop_info;
    public String mark_model;
    public String is_all_checklist;
    public String uid_web_reference_id;
    public String uid_template_checklist;
    /**
     * This class only stores and passes on the items_details_* and items_video_* strings, without
     * reading their contents.
     */
    public String items_current_count;
    public String items_details_types;
    public String items_details_sections_uids;
    public String items_details_uids;
    public String items_details_names;
    public String items_details_values;
    public String items_details_uris;
    public String items_details_randnames;
    public String items_video_uri;
    public String items_video_rand;
    public String items_video_link;

    /**
     * Copies every argument unchanged. Parameters follow the same order as the fields and as
     * toString.
     */
    public ItemRequest(String requestStatus,
                       String creatorFIO,
                       String last_screen,
                       String is_cargo_auto,
                       String is_vnutrennin_osmotr,
                       String event_id,
                       String create_time,
                       String create_date,
                       String car_vin,
                       String car_milleage,
                       String dop_info,
                       String mark_model,
                       String is_all_checklist,
                       String uid_web_reference_id,
                       String uid_template_checklist,
                       String items_current_count,
                       String items_details_types,
                       String items_details_sections_uids,
                       String items_details_uids,
                       String items_details_names,
                       String items_details_values,
                       String items_details_uris,
                       String items_details_randnames,
                       String items_video_uri,
                       String items_video_rand,
                       String items_video_link) {
        this.requestStatus = requestStatus;
        this.creatorFIO = creatorFIO;
        this.last_screen = last_screen;
        this.is_cargo_auto = is_cargo_auto;
        this.is_vnutrennin_osmotr = is_vnutrennin_osmotr;
        this.event_id = event_id;
        this.create_time = create_time;
        this.create_date = create_date;
        this.car_vin = car_vin;
        this.car_milleage = car_milleage;
        this.dop_info = dop_info;
        this.mark_model = mark_model;
        this.is_all_checklist = is_all_checklist;
        this.uid_web_reference_id = uid_web_reference_id;
        this.uid_template_checklist = uid_template_checklist;
        this.items_current_count = items_current_count;
        this.items_details_types = items_details_types;
        this.items_details_sections_uids = items_details_sections_uids;
        this.items_details_uids = items_details_uids;
        this.items_details_names = items_details_names;
        this.items_details_values = items_details_values;
        this.items_details_uris = items_details_uris;
        this.items_details_randnames = items_details_randnames;
        this.items_video_uri = items_video_uri;
        this.items_video_rand = items_video_rand;
        this.items_video_link = items_video_link;
    }

    // разбор строки, собранной в toString()
    public ItemRequest(String oneRequest) {
        // The pattern escapes the asterisk so it matches the separator literally. The limit of -1
        // keeps trailing empty pieces, so a line whose last fields are empty still yields 26
        // entries. A line with fewer than 26 pieces throws ArrayIndexOutOfBoundsException. A field
        // that itself contains the separator splits into extra pieces and shifts every later
        // field, and any pieces beyond index 25 are ignored.
        String[] words = oneRequest.split("\\*Элемент", -1);
        this.requestStatus = words[0];
        this.creatorFIO = words[1];
        this.last_screen = words[2];
        this.is_cargo_auto = words[3];
        this.is_vnutrennin_osmotr = words[4];
        this.event_id = words[5];
        this.create_time = words[6];
        this.create_date = words[7];
        this.car_vin = words[8];
        this.car_milleage = words[9];
        this.dop_info = words[10];
        this.mark_model = words[11];
        this.is_all_checklist = words[12];
        this.uid_web_reference_id = words[13];
        this.uid_template_checklist = words[14];
        this.items_current_count = words[15];
        this.items_details_types = words[16];
        this.items_details_sections_uids = words[17];
        this.items_details_uids = words[18];
        this.items_details_names = words[19];
        this.items_details_values = words[20];
        this.items_details_uris = words[21];
        this.items_details_randnames = words[22];
        this.items_video_uri = words[23];
        this.items_video_rand = words[24];
        this.items_video_link = words[25];
    }

    @Override
    public String toString(){
        // Puts the separator between fields but not after the last one, so 26 fields give 25
        // separators and the constructor gets 26 pieces back. For example, with requestStatus
        // "new" and every other field empty, the line is "new" followed by 25 separators. A null
        // field is written as the text null and read back as that four-letter string, not as null.
        return requestStatus + "*Элемент" +
                creatorFIO + "*Элемент" +
                last_screen + "*Элемент" +
                is_cargo_auto + "*Элемент" +
                is_vnutrennin_osmotr + "*Элемент" +
                event_id + "*Элемент" +
                create_time + "*Элемент" +
                create_date + "*Элемент" +
                car_vin + "*Элемент" +
                car_milleage + "*Элемент" +
                dop_info + "*Элемент" +
                mark_model + "*Элемент" +
                is_all_checklist + "*Элемент" +
                uid_web_reference_id + "*Элемент" +
                uid_template_checklist + "*Элемент" +
                items_current_count + "*Элемент" +
                items_details_types + "*Элемент" +
                items_details_sections_uids + "*Элемент" +
                items_details_uids + "*Элемент" +
                items_details_names + "*Элемент" +
                items_details_values + "*Элемент" +
                items_details_uris + "*Элемент" +
                items_details_randnames + "*Элемент" +
                items_video_uri + "*Элемент" +
                items_video_rand + "*Элемент" +
                items_video_link;
    }
}
