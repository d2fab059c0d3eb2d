/*
 * Base type for report payloads that Gson serialises to JSON; toString returns that JSON.
 * Subclasses add private fields whose @SerializedName values are the JSON keys. GxChargeInfo and
 * GxUserInfo are built by GXRecordHelper and handed to the tracker.
 */
package talrinex.sdk.record;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class GxBaseData {

    @Override
    public final String toString() {
        // Gson serialises the runtime class, so subclass fields appear in the output; with a
        // default Gson, null fields are left out.
        return new Gson().toJson(this);
    }

    /**
     * 充值信息， 包括充值金额，充值订单号，充值类型
     */
    public static class GxChargeInfo extends GxBaseData {
        @SerializedName("Charge")
        private String Charge;

        @SerializedName("OrderNo")
        private String OrderNo;

        @SerializedName("ChargeType")
        private String ChargeType;

        public GxChargeInfo(String charge, String orderNo) {
            // Without a type argument the charge type is a fixed default string.
            this(charge, orderNo, "短信");
        }

        public GxChargeInfo(String charge, String orderNo, String type) {
            this.Charge = charge;
            this.OrderNo = orderNo;
            this.ChargeType = type;
        }

    }

    /**
     * 用户信息，包括登录名，游戏名，游戏ID，区服ID,区服名
     */
    public static class GxUserInfo extends GxBaseData {

        /**
         * These fields stay null until their setters are called; default Gson then omits them from
         * toString.
         */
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
}
