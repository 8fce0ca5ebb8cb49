/*
 * Holds one checklist row, either a detail (type 0) or a section header (any other type), plus the
 * value, URI and name the user chooses for it. Details are numbered in creation order through a
 * static counter shared by every instance.
 */
package com.sydalor.carrentvideo.items;

public class ItemDetail {

    public int type;  //0 - это деталь, иначе заголовок
    public String uidSection;
    public String nameSection;
    public String numberInDetailsArray;

    public String uidDetail;
    public String nameDetail;
    public String valueTypeDetail;
    public String multiValues;
    public int itemCount;      //порядковый номер детали, для заголовка -1
    public static int allCount = 0;
    public static int currentCount = 0;     //счётчик созданных деталей
    public String chooseValue;
    public String chooseUri;
    public String chooseName;

    public ItemDetail(int type,
                      String uidSection,
                      String nameSection,
                      String numberInDetailsArray,
                      String uidDetail,
                      String nameDetail,
                      String valueTypeDetail,
                      String multiValues){
        this.type = type;

        // Only type 0 takes a number and advances the shared counter. For example, creating a
        // detail, a header and a detail gives itemCount 0, -1, 1. This class never resets the
        // counter, so numbering continues across later lists.
        if (type == 0){
            this.itemCount = currentCount;
            currentCount++;
        } else {
            this.itemCount = -1;
        }


        this.uidSection = uidSection;
        this.nameSection = nameSection;
        this.numberInDetailsArray = numberInDetailsArray;

        this.uidDetail = uidDetail;
        this.nameDetail = nameDetail;
        this.valueTypeDetail = valueTypeDetail;
        this.multiValues = multiValues;

        // The chosen value, URI and name start as empty strings rather than null, so callers can
        // read them before anything is chosen.
        this.chooseValue = "";
        this.chooseUri = "";
        this.chooseName = "";
    }
}
