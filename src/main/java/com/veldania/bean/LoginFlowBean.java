/*
 * Carries a set of origin flags, a cart, an int and several strings, and lets them travel between
 * Android components as a Parcelable. Beans come either from the nested builder, whose values the
 * package-private constructor copies one by one through the public setters, or from a Parcel
 * through CREATOR. writeToParcel and the Parcel constructor share one fixed field order and must
 * stay in step: a field that is written but not read, or read out of place, shifts every later
 * read. The public setters stay usable after construction, so a built bean can still be changed.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.bean.cart.CartBean;

public class LoginFlowBean implements Parcelable
{


    public CartBean getCartBean() {
        return cartBean;
    }

    public void setCartBean(CartBean cartBean) {
        this.cartBean = cartBean;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getLeaderBoardPage() {
        return leaderBoardPage;
    }

    public void setLeaderBoardPage(String leaderBoardPage) {
        this.leaderBoardPage = leaderBoardPage;
    }

    /**
     * May be null. A null cart is written to the Parcel as a null marker and read back as null.
     */
    private CartBean cartBean;
    /**
     * Each of these flags defaults to false and crosses a Parcel as one byte.
     */
    private boolean isFromCart;
    private boolean isFromPaymentResult;
    private boolean isFromResale;
    private boolean isFromReferral;
    private boolean isFromDeepLink;
    private boolean isFromPDPGetLikesInvite;
    private boolean isFromPDPGetLikerList;
    private boolean isFromPDPGetLikeNow;
    private boolean isFromPDPGetLikeVerifyPhone;
    private boolean isFromHomeLikeNow;
    private boolean isFromUpdatePhone;
    /**
     * Written and read as a plain int. Nothing here limits its range, and it defaults to 0.
     */
    private int verifyOtpType;
    private boolean isFromLogin;
    private String linkedEmailId;
    private boolean isForgotPasswordWithEmail;
    private boolean isFromFbEmailLink;
    private String userLogin;
    private boolean isFromHomeLikeVerifyPhone;
    /**
     * orderId and leaderBoardPage start as empty strings rather than null, so a bean that never
     * sets them still returns non-null values. A null passed to a setter is kept, parcelled and
     * read back as null.
     */
    private String orderId = "";
    private String leaderBoardPage = "";
    private String screenName;

    /**
     * Declared apart from the other flags, but it is the last value written to and read from the
     * Parcel, after screenName.
     */
    private boolean isFromMyProfile;

    public boolean isFromCart() {
        return isFromCart;
    }

    public void setFromCart(boolean fromCart) {
        isFromCart = fromCart;
    }

    public boolean isFromPaymentResult() {
        return isFromPaymentResult;
    }

    public void setFromPaymentResult(boolean fromPaymentResult) {
        isFromPaymentResult = fromPaymentResult;
    }

    public boolean isFromResale() {
        return isFromResale;
    }

    public void setFromResale(boolean fromResale) {
        isFromResale = fromResale;
    }

    public boolean isFromReferral() {
        return isFromReferral;
    }

    public void setFromReferral(boolean fromReferral) {
        isFromReferral = fromReferral;
    }

    public boolean isFromDeepLink() {
        return isFromDeepLink;
    }

    public void setFromDeepLink(boolean fromDeepLink) {
        isFromDeepLink = fromDeepLink;
    }

    public boolean isFromPDPGetLikesInvite() {
        return isFromPDPGetLikesInvite;
    }

    public void setFromPDPGetLikesInvite(boolean fromPDPGetLikesInvite) {
        isFromPDPGetLikesInvite = fromPDPGetLikesInvite;
    }

    public boolean isFromPDPGetLikerList() {
        return isFromPDPGetLikerList;
    }

    public void setFromPDPGetLikerList(boolean fromPDPGetLikerList) {
        isFromPDPGetLikerList = fromPDPGetLikerList;
    }

    public boolean isFromPDPGetLikeNow() {
        return isFromPDPGetLikeNow;
    }

    public void setFromPDPGetLikeNow(boolean fromPDPGetLikeNow) {
        isFromPDPGetLikeNow = fromPDPGetLikeNow;
    }


    public boolean isFromPDPGetLikeVerifyPhone() {
        return isFromPDPGetLikeVerifyPhone;
    }

    public void setFromPDPGetLikeVerifyPhone(boolean isFromPDPGetLikeVerifyPhone) {
        this.isFromPDPGetLikeVerifyPhone = isFromPDPGetLikeVerifyPhone;
    }

    public boolean isFromHomeLikeNow() {
        return isFromHomeLikeNow;
    }

    public void setFromHomeLikeNow(boolean isFromHomeLikeNow) {
        this.isFromHomeLikeNow = isFromHomeLikeNow;
    }


    public boolean isFromUpdatePhone() {
        return isFromUpdatePhone;
    }

    public void setFromUpdatePhone(boolean isFromUpdatePhone) {
        this.isFromUpdatePhone = isFromUpdatePhone;
    }

    public int getVerifyOtpType() {
        return verifyOtpType;
    }

    public void setVerifyOtpType(int verifyOtpType) {
        this.verifyOtpType = verifyOtpType;
    }

    public boolean isFromLogin() {
        return isFromLogin;
    }

    public void setFromLogin(boolean fromLogin) {
        isFromLogin = fromLogin;
    }

    public String getLinkedEmailId() {
        return linkedEmailId;
    }

    public void setLinkedEmailId(String linkedEmailId) {
        this.linkedEmailId = linkedEmailId;
    }

    public boolean isForgotPasswordWithEmail() {
        return isForgotPasswordWithEmail;
    }

    public void setForgotPasswordWithEmail(boolean forgotPasswordWithEmail) {
        isForgotPasswordWithEmail = forgotPasswordWithEmail;
    }

    public boolean isFromFbEmailLink() {
        return isFromFbEmailLink;
    }

    public void setFromFbEmailLink(boolean fromFbEmailLink) {
        isFromFbEmailLink = fromFbEmailLink;
    }

    public String getUserLogin() {
        return userLogin;
    }

    public void setUserLogin(String userLogin) {
        this.userLogin = userLogin;
    }

    public boolean isFromHomeLikeVerifyPhone() {
        return isFromHomeLikeVerifyPhone;
    }

    public void setFromHomeLikeVerifyPhone(boolean fromHomeLikeVerifyPhone) {
        isFromHomeLikeVerifyPhone = fromHomeLikeVerifyPhone;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public boolean isFromMyProfile() {
        return isFromMyProfile;
    }

    public void setFromMyProfile(boolean fromMyProfile) {
        isFromMyProfile = fromMyProfile;
    }
    /**
     * Package-private, so only code in this package, normally LoginFlowBeanBuilder.build(),
     * creates beans this way. It copies every value held by the builder.
     */
    LoginFlowBean(LoginFlowBeanBuilder loginFlowBeanBuilder){
        // The values go through the setters, so any rule placed in a setter also applies to built
        // beans. Primitive values are copied. The CartBean reference is shared with the builder,
        // so reusing the builder later leaves this bean's flags unchanged while both still point
        // at the same cart.
        setCartBean(loginFlowBeanBuilder.cartBean);
        setFromCart(loginFlowBeanBuilder.isFromCart);
        setFromPaymentResult(loginFlowBeanBuilder.isFromPaymentResult);
        setFromResale(loginFlowBeanBuilder.isFromResale);
        setFromReferral(loginFlowBeanBuilder.isFromReferral);
        setFromDeepLink(loginFlowBeanBuilder.isFromDeepLink);
        setFromPDPGetLikesInvite(loginFlowBeanBuilder.isFromPDPGetLikesInvite);
        setFromPDPGetLikerList(loginFlowBeanBuilder.isFromPDPGetLikerList);
        setFromPDPGetLikeNow(loginFlowBeanBuilder.isFromPDPGetLikeNow);
        setOrderId(loginFlowBeanBuilder.orderId);
        setLeaderBoardPage(loginFlowBeanBuilder.leaderBoardPage);
        setFromPDPGetLikeVerifyPhone(loginFlowBeanBuilder.isFromPDPGetLikeVerifyPhone);
        setFromHomeLikeNow(loginFlowBeanBuilder.isFromHomeLikeNow);
        setFromUpdatePhone(loginFlowBeanBuilder.isFromUpdatePhone);
        setVerifyOtpType(loginFlowBeanBuilder.verifyOtpType);
        setFromLogin(loginFlowBeanBuilder.isFromLogin);
        setLinkedEmailId(loginFlowBeanBuilder.linkedEmailId);
        setForgotPasswordWithEmail(loginFlowBeanBuilder.isForgotPasswordWithEmail);
        setFromFbEmailLink(loginFlowBeanBuilder.isFromFbEmailLink);
        setUserLogin(loginFlowBeanBuilder.userLogin);
        setFromHomeLikeVerifyPhone(loginFlowBeanBuilder.isFromHomeLikeVerifyPhone);
        setScreenName(loginFlowBeanBuilder.screenName);
        setFromMyProfile(loginFlowBeanBuilder.isFromMyProfile);
    }

    /**
     * Fluent builder. Every setter returns this so calls can be chained before build(). The
     * setters are package-private, so chaining only works from com.veldania.bean.
     */
    public static class LoginFlowBeanBuilder{
        /**
         * These mirror the bean's fields with the same defaults: false, 0, null, and empty strings
         * for orderId and leaderBoardPage. A value never set on the builder reaches the bean as
         * that default.
         */
        private CartBean cartBean;
        private boolean isFromCart;
        private boolean isFromPaymentResult;
        private boolean isFromResale;
        private boolean isFromReferral;
        private boolean isFromDeepLink;
        private boolean isFromPDPGetLikesInvite;
        private boolean isFromPDPGetLikerList;
        private boolean isFromPDPGetLikeNow;
        private boolean isFromPDPGetLikeVerifyPhone;
        private boolean isFromHomeLikeNow;
        private boolean isFromUpdatePhone;
        private int verifyOtpType;
        private boolean isFromLogin;
        private String linkedEmailId;
        private boolean isForgotPasswordWithEmail;
        private boolean isFromFbEmailLink;
        private String userLogin;
        private boolean isFromHomeLikeVerifyPhone;
        private String orderId = "";
        private String leaderBoardPage = "";
        private String screenName;
        private boolean isFromMyProfile;


        /**
         * The setter names mix two styles (setIsFrom… and setFrom…), but each one only stores its
         * argument and returns the same builder.
         */
        LoginFlowBeanBuilder setIsFromCart(boolean isFromCart){
            this.isFromCart = isFromCart;
            return this;
        }

        LoginFlowBeanBuilder setIsFromPaymentResult(boolean isFromPaymentResult){
            this.isFromPaymentResult = isFromPaymentResult;
            return this;
        }

        LoginFlowBeanBuilder setIsFromResale(boolean isFromResale){
            this.isFromResale = isFromResale;
            return this;
        }

        LoginFlowBeanBuilder setIsFromReferral(boolean isFromReferral){
            this.isFromReferral = isFromReferral;
            return this;
        }

        LoginFlowBeanBuilder setIsFromDeepLink(boolean isFromDeepLink){
            this.isFromDeepLink = isFromDeepLink;
            return this;
        }

        LoginFlowBeanBuilder setIsFromPDPGetLikesInvite(boolean isFromPDPGetLikesInvite){
            this.isFromPDPGetLikesInvite = isFromPDPGetLikesInvite;
            return this;
        }
        LoginFlowBeanBuilder setIsFromPDPGetLikerList(boolean isFromPDPGetLikerList){
            this.isFromPDPGetLikerList = isFromPDPGetLikerList;
            return this;
        }
        LoginFlowBeanBuilder setIsFromPDPGetLikeNow(boolean isFromPDPGetLikeNow){
            this.isFromPDPGetLikeNow = isFromPDPGetLikeNow;
            return this;
        }
        /**
         * Only the reference is stored. The bean built later holds the same CartBean object.
         */
        LoginFlowBeanBuilder setCartBean(CartBean cartBean){
            this.cartBean = cartBean;
            return this;
        }

        LoginFlowBeanBuilder setOrderId(String orderId){
            this.orderId = orderId;
            return this;
        }
        LoginFlowBeanBuilder setLeaderBoardPage(String leaderBoardPage){
            this.leaderBoardPage = leaderBoardPage;
            return this;
        }


        /**
         * Each call creates a new bean from the builder's current values, so one builder can
         * produce several beans. For example, new
         * LoginFlowBeanBuilder().setIsFromCart(true).setOrderId(id).build() gives isFromCart true,
         * orderId id, every other flag false, verifyOtpType 0 and leaderBoardPage empty.
         */
        LoginFlowBean build(){
            return new LoginFlowBean(this);
        }

        LoginFlowBeanBuilder setFromPDPGetLikeVerifyPhone(boolean isFromPDPGetLikeVerifyPhone)
        {
            this.isFromPDPGetLikeVerifyPhone = isFromPDPGetLikeVerifyPhone;
            return this;
        }
        LoginFlowBeanBuilder setFromHomeLikeNow(boolean isFromHomeLikeNow)
        {
            this.isFromHomeLikeNow = isFromHomeLikeNow;
            return this;
        }
        LoginFlowBeanBuilder setFromUpdatePhone(boolean isFromUpdatePhone)
        {
            this.isFromUpdatePhone = isFromUpdatePhone;
            return this;
        }
        /**
         * Stored as given, with no check on the value.
         */
        LoginFlowBeanBuilder setVerifyOtpType(int verifyOtpType)
        {
            this.verifyOtpType = verifyOtpType;
            return this;
        }

        LoginFlowBeanBuilder setFromLogin(boolean fromLogin) {
            isFromLogin = fromLogin;
            return this;
        }

        LoginFlowBeanBuilder setLinkedEmailId(String linkedEmailId) {
            this.linkedEmailId = linkedEmailId;
            return this;
        }

        LoginFlowBeanBuilder setForgotPasswordWithEmail(boolean forgotPasswordWithEmail) {
            isForgotPasswordWithEmail = forgotPasswordWithEmail;
            return this;
        }

        LoginFlowBeanBuilder setFromFbEmailLink(boolean fromFbEmailLink) {
            isFromFbEmailLink = fromFbEmailLink;
            return this;
        }

        LoginFlowBeanBuilder setUserLogin(String userLogin) {
            this.userLogin = userLogin;
            return this;
        }

        LoginFlowBeanBuilder setFromHomeLikeVerifyPhone(boolean fromHomeLikeVerifyPhone) {
            isFromHomeLikeVerifyPhone = fromHomeLikeVerifyPhone;
            return this;
        }

        LoginFlowBeanBuilder setScreenName(String screenName) {
            this.screenName = screenName;
            return this;
        }

        LoginFlowBeanBuilder setFromMyProfile(boolean isFromMyProfile) {
            this.isFromMyProfile = isFromMyProfile;
            return this;
        }
    }

    /**
     * Returns 0 because the flattened form holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The flags in i are passed on to CartBean's own writeToParcel. writeParcelable also
        // records the class name, so readParcelable can rebuild the right type.
        parcel.writeParcelable(this.cartBean, i);
        parcel.writeString(this.orderId);
        parcel.writeString(this.leaderBoardPage);
        // Each boolean is sent as one byte, 1 or 0. The Parcel constructor turns any non-zero byte
        // back into true.
        parcel.writeByte((byte) (this.isFromCart ? 1 : 0));
        parcel.writeByte((byte) (this.isFromPaymentResult ? 1 : 0));
        parcel.writeByte((byte) (this.isFromResale ? 1 : 0));
        parcel.writeByte((byte) (this.isFromReferral ? 1 : 0));
        parcel.writeByte((byte) (this.isFromDeepLink ? 1 : 0));
        parcel.writeByte((byte) (this.isFromPDPGetLikesInvite ? 1 : 0));
        parcel.writeByte((byte) (this.isFromPDPGetLikerList ? 1 : 0));
        parcel.writeByte((byte) (this.isFromPDPGetLikeNow ? 1 : 0));
        parcel.writeByte((byte) (this.isFromPDPGetLikeVerifyPhone ? 1 : 0));
        parcel.writeByte((byte) (this.isFromHomeLikeNow ? 1 : 0));
        parcel.writeByte((byte) (this.isFromUpdatePhone ? 1 : 0));
        // The only int in the stream sits between isFromUpdatePhone and isFromLogin. The reader
        // must take an int at exactly this point, or every later field misaligns.
        parcel.writeInt(this.verifyOtpType);
        parcel.writeByte((byte) (this.isFromLogin ? 1 : 0));
        parcel.writeString(this.linkedEmailId);
        parcel.writeByte((byte) (this.isForgotPasswordWithEmail ? 1 : 0));
        parcel.writeByte((byte) (this.isFromFbEmailLink ? 1 : 0));
        parcel.writeString(this.userLogin);
        parcel.writeByte((byte) (this.isFromHomeLikeVerifyPhone ? 1 : 0));
        parcel.writeString(this.screenName);
        // This is the last value in the stream. A new field can be appended after it here and read
        // after isFromMyProfile in the Parcel constructor.
        parcel.writeByte((byte) (this.isFromMyProfile ? 1 : 0));
    }

    // this is used to regenerate your object. All Parcelables must have a CREATOR that implements these two methods
    public static final Creator CREATOR = new Creator() {
        // Delegates to the Parcel constructor, which expects the Parcel to be positioned at the
        // start of this bean's data.
        public LoginFlowBean createFromParcel(Parcel in) {
            return new LoginFlowBean(in);
        }

        // Only allocates the array; every slot starts as null.
        public LoginFlowBean[] newArray(int size) {
            return new LoginFlowBean[size];
        }
    };


    /**
     * Unlike the builder path, this assigns fields directly and bypasses the setters, so any rule
     * placed in a setter does not run here.
     */
    public LoginFlowBean(Parcel in){
        // Uses CartBean's class loader so that the class named in the stream can be loaded.
        // Returns null when a null cart was written.
        this.cartBean = in.readParcelable(CartBean.class.getClassLoader());
        this.orderId = in.readString();
        this.leaderBoardPage = in.readString();
        // From here on, reads follow writeToParcel one for one: twenty booleans as bytes, one int
        // and three more strings, in the same order.
        this.isFromCart = in.readByte() != 0;
        this.isFromPaymentResult = in.readByte() != 0;
        this.isFromResale = in.readByte() != 0;
        this.isFromReferral = in.readByte() != 0;
        this.isFromDeepLink = in.readByte() != 0;
        this.isFromPDPGetLikesInvite = in.readByte() != 0;
        this.isFromPDPGetLikerList = in.readByte() != 0;
        this.isFromPDPGetLikeNow = in.readByte() != 0;
        this.isFromPDPGetLikeVerifyPhone = in.readByte() != 0;
        this.isFromHomeLikeNow = in.readByte() != 0;
        this.isFromUpdatePhone = in.readByte() != 0;
        this.verifyOtpType = in.readInt();
        this.isFromLogin = in.readByte() != 0;
        this.linkedEmailId = in.readString();
        this.isForgotPasswordWithEmail = in.readByte() != 0;
        this.isFromFbEmailLink = in.readByte() != 0;
        this.userLogin = in.readString();
        this.isFromHomeLikeVerifyPhone = in.readByte() != 0;
        this.screenName = in.readString();
        this.isFromMyProfile = in.readByte() != 0;

    }


}
