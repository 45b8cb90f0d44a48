/*
 * Serializable holder for a contact's photo URI, name and phone number.
 */
package com.allarel.onyphone.model;

import java.io.Serializable;

public class PhotoContact implements Serializable{
    public String photoUri;
    public String contactName;
    public String phoneNumber;
}
