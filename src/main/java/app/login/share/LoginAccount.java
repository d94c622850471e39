/*
 * Plain holder for one shared login record: platform user id, mobile number, game user id and
 * login key, filled field by field through setters. getMaskedMobile() gives a display form of the
 * number with its middle four characters hidden.
 */
package app.login.share;

public class LoginAccount {
    /**
     * Stays 0 when the source row has no user_id column.
     */
    private int userId;
    private String mobile;
    private String gameUserId;
    /**
     * Holds the token in plain form, because LoginShareManager decrypts it before calling
     * setLoginKey.
     */
    private String loginKey;

    public String getGameUserId() {
        return gameUserId;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * 隐私保护，处理手机号
     */
    public String getMaskedMobile() {
        try {
            // Only 11-character numbers are masked, e.g. "12345678901" becomes "123****8901".
            if (mobile != null && mobile.length() == 11) {
                return mobile.substring(0, 3) + "****" + mobile.substring(7);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null and numbers of any other length are returned unchanged.
        return mobile;
    }

    public String getLoginKey() {
        return loginKey;
    }

    public void setLoginKey(String loginKey) {
        this.loginKey = loginKey;
    }

    public int getUserId() {
        return userId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
