package talrinex.sdk.record;

import com.google.gson.annotations.SerializedName;

/**
 * 充值信息， 包括充值金额，充值订单号，充值类型
 */
public class GxBaseData$GxChargeInfo extends GxBaseData{
    @SerializedName("Charge")
    private String Charge;

    @SerializedName("OrderNo")
    private String OrderNo;

    @SerializedName("ChargeType")
    private String ChargeType;

    /**
     * Two-argument form fills ChargeType with the fixed "短信" value.
     */
    public GxBaseData$GxChargeInfo(String charge, String orderNo) {
        this(charge, orderNo, "短信");
    }

    /**
     * Field names in the JSON come from SerializedName, so renaming the Java fields does not
     * change the payload.
     */
    public GxBaseData$GxChargeInfo(String charge, String orderNo, String type) {
        this.Charge = charge;
        this.OrderNo = orderNo;
        this.ChargeType = type;
    }

}
