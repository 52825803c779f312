/*
 * Holds one average CPM value, which callers can read and write directly or through its getter and
 * setter.
 */
package com.syrifen.sdk.advance;

public class BxmExtData {
    public double avgCpm;

    /**
     * 获取平均CPM
     * @return 平均 CPM
     */
    public double getAvgCpm() {
        return avgCpm;
    }

    public void setAvgCpm(double avgCpm) {
        this.avgCpm = avgCpm;
    }
}
