package com.sydalor.carrentvideo.api;

/**
 * One form field of a POST request: Function.postRequest sends name=value and adds value to the
 * token.
 */
public class Param {

    public String name;
    public String value;

    public Param(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
