/*
 * A user's payment details: id, payment way, account, name and ID number.
 */
package com.bravirex.helpcommunity.user.model;

import java.io.Serializable;

public class PayUserInfo extends GsonObject implements Serializable {

    public int id;
    public String payWay;
    public String payAccount;
    public String name;
    public String idNumber;


}
