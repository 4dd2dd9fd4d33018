/*
 * Stand-in for the EWan channel SDK (a sign-in and billing service that is not part of this project):
 * an order for SuperPlatform.pay.
 */
package cn.ewan.supersdk.open;

public class PayInfo {
    public int price;
    public String serverId;
    public String productName;
    public long productNumber;
    public String customInfo;

    public void setPrice(int price) {
        this.price = price;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductNumber(long productNumber) {
        this.productNumber = productNumber;
    }

    public void setCutsomInfo(String customInfo) {
        this.customInfo = customInfo;
    }
}
