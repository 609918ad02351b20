/*
 * Holds one contact's id, name, number, email and sort key. Two contacts are equal when their
 * numbers match, and hashCode uses the same number. The setters for name and number turn null into
 * an empty string, while id, email and sort key are stored as given.
 */
package com.selvetix.group.leoma.model;

import android.text.TextUtils;

public class ContactBean {

    private String id;

    private String name;

    private String number;

    private String email;

    private String sortKey = "";

    /**
     * Equal only to another ContactBean whose number matches by TextUtils.equals, so two null
     * numbers also match. Name, id, email and sort key are ignored.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof ContactBean) {
            ContactBean bean = (ContactBean) o;
            if (TextUtils.equals(bean.getNumber(), this.getNumber())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * A null email is replaced by "" on first read and stays replaced in the field.
     */
    public String getEmail() {
        if (email == null) {
            email = "";
        }
        return email;
    }

    public String getId() {

        return id;
    }

    public String getName() {

        return name;
    }

    public String getNumber() {

        return number;
    }

    public String getSortKey() {

        return sortKey;
    }

    @Override
    public int hashCode() {
        // From the number alone, as equals compares.
        return number == null ? 0 : number.hashCode();
    }

    public void setEmail(String email) {

        this.email = email;
    }

    public void setId(String id) {

        this.id = id;
    }

    public void setName(String name) {

        this.name = name == null ? "" : name;
    }

    public void setNumber(String number) {
        this.number = number == null ? "" : number;
    }

    public void setSortKey(String sortKey) {

        this.sortKey = sortKey;
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        // Writes the empty strings back into the fields, so later getters no longer return null
        // for them.
        name = name == null ? "" : name;
        number = number == null ? "" : number;
        email = email == null ? "" : email;
        sb.append(name + "\u2640").append(number + "\u2640").append(email);
        return sb.toString();

    }

}
