package com.prilerex.conference.android.fc;

/**
 *  Web service offer information
 *
 */
public class AvailableOfferInfo {
    /**
     * Bill mode codes for m_billMode. The setter does not check the value, and the field defaults
     * to 0, which matches none of these until it is set.
     */
    public static final int BILL_MODE_CONFERENCE = 1;
    public static final int BILL_MODE_PERIODIC = 2;
    public static final int BILL_MODE_ITEM = 3;

	private String m_featureName;
	private String  m_offerName;
	private String  m_offerDescription;
	/**
	 * Stored as received. Nothing here fixes a unit or range.
	 */
	private int m_rate;
	private int m_billMode;
	private int m_urlOfferId;
 
	/**
	 *  Feature
	 * @param name
	 */
	public void setFeatureName(String name) {
		m_featureName = name;
	}
	/**
	 * Feature
	 * @return
	 */
	public String getFeatureName() {
		return m_featureName;
	}
	
	/**
	 *  Offer name
	 * @param name
	 */
	public void setOfferName(String name) {
		m_offerName = name;
	}
	/**
	 * Offer name
	 * @return
	 */
	public String getOfferName() {
		return m_offerName;
	}
	
	/**
	 * Offer description
	 * @param name
	 */
	public void setOfferDescription(String name) {
		m_offerDescription = name;
	}
	/**
	 * Offer description
	 * @return
	 */
	public String getOfferDescription() {
		return m_offerDescription;
	}
	
	/**
	 * Rate
	 * @param rate
	 */
	public void setRate(int rate) {
		m_rate = rate;
	}
	/**
	 * Rate
	 * @return
	 */
	public int getRate() {
		return m_rate;
	}
	
	/**
	 * Bill Mode
	 * @param mode
	 */
	public void setBillMode(int mode) {
		m_billMode = mode;
	}
	/**
	 * Bill Mode
	 * @return
	 */
	public int getBillMode() {
		return m_billMode;
	}
    /**
     * URL Offer Id
     * @param id
     */
    public void setUrlOfferId(int id) {
        m_urlOfferId = id;
    }
    /**
     * URL Offer Id
     * @return
     */
    public int getUrlOfferId() {
        return m_urlOfferId;
    }
}
