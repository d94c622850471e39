package app.login.share;

public class LoginAccount {
    private int userId;
    private String mobile;
    private String gameUserId;

    public String getGameUserId() {
        return gameUserId;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * 隐私保护，处理手机号
     */
    public String getMaskedGameUserId() {
        try {
            // Only 11-character ids are masked, e.g. "12345678901" becomes "123****8901".
            if (gameUserId != null && gameUserId.length() == 11) {
                return gameUserId.substring(0, 3) + "****" + gameUserId.substring(7);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null and ids of any other length are returned unchanged.
        return gameUserId;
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
