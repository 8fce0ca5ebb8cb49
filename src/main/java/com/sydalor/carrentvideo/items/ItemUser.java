/*
 * Holds one user's name, personal code and login credentials, and round-trips them through one
 * comma-separated line.
 */
package com.sydalor.carrentvideo.items;

public class ItemUser {
    public String lastName;
    public String name;
    public String personalCode;
    public String cmeLogin;
    public String cmePassword;

    public ItemUser(String lastName, String name,
                    String personalCode,
                    String cmeLogin, String cmePassword) {
        this.lastName = lastName;
        this.name = name;
        this.personalCode = personalCode;
        this.cmeLogin = cmeLogin;
        this.cmePassword = cmePassword;
    }

    public ItemUser(String oneUser) {
        // The -1 limit keeps empty trailing fields, so "A,B,,," still gives five parts. A comma
        // inside any value adds a part and shifts the later fields. Fewer than five parts throws
        // ArrayIndexOutOfBoundsException.
        String[] words = oneUser.split(",", -1);
        this.lastName = words[0];
        this.name = words[1];
        this.personalCode = words[2];
        this.cmeLogin = words[3];
        this.cmePassword = words[4];
    }

    @Override
    public String toString(){
        return lastName + ","
        + name + ","
        + personalCode + ","
        + cmeLogin + ","
        + cmePassword;
    }
}
