package com.soldelor.sdk.pojo;

/**
 * Body of the registration call.
 */
public class RegisterUser {

    private String deviceId;
    private String fName;
    private String lName;
    private String osType;    // "2" for Android
    private String vendorKey;    // the app's key with the chat service
    private String email;
    private String hbId;    // the app's own id for the user
    private String uImage;    // picture url
    private String version;    // app version code

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setfName(String fName) {
        this.fName = fName;
    }

    public void setlName(String lName) {
        this.lName = lName;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public void setVendorKey(String vendorKey) {
        this.vendorKey = vendorKey;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHbId(String hbId) {
        this.hbId = hbId;
    }

    public void setuImage(String uImage) {
        this.uImage = uImage;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
