/*
 * The fields have no getters, so only reflection-based serialisation reads them, with each field
 * name used as its JSON key.
 */
package com.brirolor.cocmuh.model.request;

/**
 * The house to register, sent as JSON (field names are the JSON keys).
 */
public class RegisterRequestInfo {

    private final String H_Name;
    private final String H_Account;
    private final String H_Pwd;
    private final String CO_AutoID;
    private final String H_Phone;
    private final String H_IDCard;
    private final String H_Address;
    private final String H_NikeName;
    private final String H_Tel;
    private final String H_CardType;

    /**
     * Ten strings in a row are easy to swap. Arguments are stored in order: name goes to H_Name,
     * account to H_Account, communityId to CO_AutoID and so on. A swap still compiles and sends
     * the wrong data.
     */
    public RegisterRequestInfo(String name, String account, String password, String communityId,
                               String phone, String idCard, String address, String nickname,
                               String tel, String cardType) {
        H_Name = name;
        H_Account = account;
        H_Pwd = password;
        CO_AutoID = communityId;
        H_Phone = phone;
        H_IDCard = idCard;
        H_Address = address;
        H_NikeName = nickname;
        H_Tel = tel;
        H_CardType = cardType;
    }
}
