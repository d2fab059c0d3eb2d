package talrinex.sdk.record;

import com.google.gson.annotations.SerializedName;

/**
 * 用户信息，包括登录名，游戏名，游戏ID，区服ID,区服名
 */
public class GxBaseData$GxUserInfo extends GxBaseData{

    @SerializedName("GamerID")
    private String GamerID;

    @SerializedName("GamerName")
    private String GamerName;

    @SerializedName("LoginName")
    private String LoginName;

    @SerializedName("ServerId")
    private String ServerId;

    @SerializedName("ServerName")
    private String ServerName;

    /**
     * Plain bean; setUserInfo fills all five fields and then records it, and Gson writes each
     * field under its SerializedName key.
     */
    public String getGamerID() {
        return GamerID;
    }

    public String getGamerName() {
        return GamerName;
    }

    public String getLoginName() {
        return LoginName;
    }

    public String getServerId() {
        return ServerId;
    }

    public String getServerName() {
        return ServerName;
    }

    public void setGamerID(String gamerID) {
        GamerID = gamerID;
    }

    public void setGamerName(String gamerName) {
        GamerName = gamerName;
    }

    public void setLoginName(String loginName) {
        LoginName = loginName;
    }

    public void setServerId(String serverId) {
        ServerId = serverId;
    }

    public void setServerName(String serverName) {
        ServerName = serverName;
    }

}
