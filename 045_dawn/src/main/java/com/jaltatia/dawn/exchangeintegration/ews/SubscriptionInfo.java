package com.jaltatia.dawn.exchangeintegration.ews;

import java.util.Date;

/**
 * The Class SubscriptionInfo -- Object holds the Exchange Subscription details
 * such as the subscription Id, Watermark for last poll and subscription
 * duration starting from the time of subscription.
 */
public class SubscriptionInfo {

    /** Exchange subscription Id */
    private String subId;

    /** Last poll watermark */
    private String subWatermark;

    /** Time of the subscription */
    private Date subTime;

    /** Subscription duration from the subscription time */
    private int subDuration;

    /**
     * Instantiates a new subscription info.
     */
    public SubscriptionInfo() {
    }

    /**
     * Instantiates a new subscription info.
     * 
     * @param subId
     *            the sub id
     * @param subWatermark
     *            the sub watermark
     * @param subTime
     *            the sub time
     * @param subDuration
     *            the sub duration
     */
    public SubscriptionInfo(final String subId, final String subWatermark, final Date subTime, final int subDuration) {
        // Stores references without copying; Date is mutable, so a caller changing subTime
        // afterwards changes this object and its hashCode.
        this.subId = subId;
        this.subWatermark = subWatermark;
        this.subTime = subTime;
        this.subDuration = subDuration;
    }

    /**
     * Gets the subscription id.
     * 
     * @return the subscription id
     */
    public String getSubId() {
        return this.subId;
    }

    /**
     * Sets the subscription id.
     * 
     * @param subId
     *            the new subscription id
     */
    public void setSubId(final String subId) {
        this.subId = subId;
    }

    /**
     * Gets the subscription watermark.
     * 
     * @return the subscription watermark
     */
    public String getSubWatermark() {
        return this.subWatermark;
    }

    /**
     * Sets the subscription watermark.
     * 
     * @param subWatermark
     *            the new subscription watermark
     */
    public void setSubWatermark(final String subWatermark) {
        this.subWatermark = subWatermark;
    }

    /**
     * Gets the subscription time.
     * 
     * @return the subscription time
     */
    public Date getSubTime() {
        return this.subTime;
    }

    /**
     * Sets the subscription time.
     * 
     * @param subTime
     *            the new subscription time
     */
    public void setSubTime(final Date subTime) {
        // Changing any field of an instance held in a HashSet or used as a HashMap key changes its
        // hash and makes it unfindable there.
        this.subTime = subTime;
    }

    /**
     * Gets the subscription duration.
     * 
     * @return the subscription duration
     */
    public int getSubDuration() {
        return this.subDuration;
    }

    /**
     * Sets the subscription duration.
     * 
     * @param subDuration
     *            the new subscription duration
     */
    public void setSubDuration(final int subDuration) {
        this.subDuration = subDuration;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Combines all four fields with multiplier 31, starting from 1. For example, with every
        // field null or 0 the result is 31^4 = 923521.
        final int prime = 31;
        int result = 1;
        result = prime * result + this.subDuration;
        result = prime * result + (this.subId == null ? 0 : this.subId.hashCode());
        result = prime * result + (this.subTime == null ? 0 : this.subTime.hashCode());
        result = prime * result + (this.subWatermark == null ? 0 : this.subWatermark.hashCode());
        return result;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {
        // Compares the same four fields as hashCode, so equal objects hash alike; a null field
        // matches only null.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison, so an instance of a subclass never equals a plain
        // SubscriptionInfo.
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final SubscriptionInfo other = (SubscriptionInfo) obj;
        if (this.subDuration != other.subDuration) {
            return false;
        }
        if (this.subId == null) {
            if (other.subId != null) {
                return false;
            }
        } else if (!this.subId.equals(other.subId)) {
            return false;
        }
        if (this.subTime == null) {
            if (other.subTime != null) {
                return false;
            }
        } else if (!this.subTime.equals(other.subTime)) {
            return false;
        }
        if (this.subWatermark == null) {
            if (other.subWatermark != null) {
                return false;
            }
        } else if (!this.subWatermark.equals(other.subWatermark)) {
            return false;
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Includes hashCode, so the text changes whenever any field changes; getClass() prints as
        // "class " followed by the full name.
        return "SubscriptionInfo [subId=" + this.subId + ", subWatermark=" + this.subWatermark + ", subTime="
                + this.subTime + ", subDuration=" + this.subDuration + ", getClass()=" + this.getClass()
                + ", hashCode()=" + this.hashCode() + "]";
    }

}
