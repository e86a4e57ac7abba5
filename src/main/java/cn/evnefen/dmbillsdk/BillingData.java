package cn.evnefen.dmbillsdk;

import java.io.Serializable;

/**
 * The data of one order, passed to DialogActivity as the "BillingData" extra: the configured app,
 * service and product ids, the channel id and the chosen pricing point.
 */
public class BillingData implements Serializable {
	/**
	 * Serialized as the "BillingData" extra, so a field's type must stay Serializable;
	 * PricingPoint has to be Serializable too or writing the extra fails.
	 */
	private String appId;
	private String channelId;
	private String serviceId;
	private String productId;
	private String payUrl;
	private PricingPoint point;

	public BillingData(String appId, String channelId, String serviceId, String productId,
			String payUrl, PricingPoint point) {
		this.appId = appId;
		this.channelId = channelId;
		this.serviceId = serviceId;
		this.productId = productId;
		this.payUrl = payUrl;
		this.point = point;
	}

	public String getAppId() {
		return appId;
	}

	public String getProductId() {
		return productId;
	}

	public PricingPoint getPoint() {
		return point;
	}

	/** 支付内容: the pricing point's goods name. */
	public String getContent() {
		// Content and amount are null when no pricing point was set.
		return point == null ? null : point.getPropName();
	}

	/** 支付金额: the pricing point's price. */
	public String getAmount() {
		return point == null ? null : point.getPrice();
	}

	/** 提供商: the service id of the config (second bill attribute). */
	public String getProvider() {
		return serviceId;
	}

	/** 客服电话: the pay url of the config (fourth bill attribute). */
	public String getServicePhone() {
		return payUrl;
	}

	/** Channel id followed by the pricing point id, as put into the SMS payload. */
	public String getCode() {
		// With a null point only the channel id is used. A null channelId becomes the text "null"
		// through string concatenation.
		return channelId + (point == null ? "" : point.getBillingId());
	}
}
