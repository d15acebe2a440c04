/*
 * A mutable holder of eight text fields, each with a getter and a setter. Nothing is parsed,
 * checked or derived.
 */
package com.chat.android.core.model;

/**
 * One contact as the server describes it.
 */
public class ScimboContactModel {
    /**
     * Every field is null until its setter runs. With no equals or hashCode, two models holding
     * the same values still compare as unequal.
     */
    private String _id, status, countryCode, msisdn, avatarImageUrl, numberInDevice, firstName, type;

    public String get_id() { return _id; }
    public void set_id(String _id) { this._id = _id; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getCountryCode() { return countryCode; }
    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
    public String getMsisdn() { return msisdn; }
    public void setMsisdn(String msisdn) { this.msisdn = msisdn; }
    public String getAvatarImageUrl() { return avatarImageUrl; }
    public void setAvatarImageUrl(String avatarImageUrl) { this.avatarImageUrl = avatarImageUrl; }
    public String getNumberInDevice() { return numberInDevice; }
    public void setNumberInDevice(String numberInDevice) { this.numberInDevice = numberInDevice; }
    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
}
