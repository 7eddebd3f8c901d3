/*
 * Holds a report date label, a flag for highlighting that date on the graph line, and a weak link
 * to its ReportData.
 */
package jp.co.midetix.andconnectwi.report;

import java.lang.ref.WeakReference;

/**
 * レポートの日付データ
 */
public class DateGraphData {
    public String dateString;
    public WeakReference<ReportData> reportDataWeakReference;
    public boolean isHighlightDate = false; // グラフの折れ線上で日付をハイライトするか

    public DateGraphData(String dateString) {
        this.dateString = dateString;
    }

    public void setReportData(ReportData data) {
        if(data != null) {
            this.reportDataWeakReference = new WeakReference<>(data);
        } else {
            this.reportDataWeakReference = null;
        }
    }

    /**
     * Returns null if no data was set, if null was set, or once the referenced ReportData has been
     * garbage collected.
     */
    public ReportData getReportData() {
        if(reportDataWeakReference != null) {
            return reportDataWeakReference.get();
        }

        return null;
    }
}
