/*
 * A View that hands all drawing and touch handling to a pluggable ReportAdaptor and passes a
 * selection listener on to it. ReportAdaptor subclasses receive the in-range day list through
 * setDataList and draw into the view's current size. They report a chosen average through
 * onCallSelectReport, which also records it as the selection. fixSelectedData realigns that
 * selection with a new list by matching the 3-hour-shifted day and the morning or afternoon half.
 * The base class also supplies text-placement, dashed-line and circle-to-circle line helpers, plus
 * guideline values chosen by whether the language is Japanese.
 */
package jp.co.midetix.andconnectwi.report;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.utilities.ANDMedicalUtilities;
import jp.co.midetix.andconnectwi.utilities.AndMedicalLogic;

/**
 * 血圧数値（最高、最低）と脈拍数値のレポートを表示するView.<br>
 * 描画とタッチ処理は {@link ReportAdaptor} に委譲する.<br>
 */
public class ReportView extends View {
    /**
     * May be null; then only the View default drawing happens and touches fall back to
     * View.onTouchEvent.
     */
    private ReportAdaptor adaptor;
    /**
     * The view keeps this strong reference while the adaptor holds only a weak one, so the
     * listener stays reachable for as long as the view is.
     */
    private OnSelectReportListener selectReportListener;

    public ReportView(Context context) {
        super(context);
    }

    public ReportView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReportView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (adaptor != null) {
            // Calls the 4-argument onDraw directly, so offsetX and offsetY keep whatever the
            // 6-argument overload last set, or 0 initially.
            adaptor.onDraw(getContext(), canvas, getWidth(), getHeight());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adaptor != null) {
            // When an adaptor is set, its result is returned as-is and View's default touch
            // handling does not run.
            return adaptor.onTouchEvent(getContext(), this, event);
        }

        return super.onTouchEvent(event);
    }

    public ReportAdaptor getAdaptor() {
        return adaptor;
    }

    public void setAdaptor(ReportAdaptor adaptor) {
        // Passes the current listener to the new adaptor, so setAdaptor and
        // setSelectReportListener may be called in either order; a replaced adaptor keeps its old
        // weak reference.
        this.adaptor = adaptor;
        if (adaptor != null) {
            adaptor.setSelectReportListener(selectReportListener);
        }
    }

    public void setSelectReportListener(OnSelectReportListener selectReportListener) {
        this.selectReportListener = selectReportListener;
        if (this.adaptor != null) {
            this.adaptor.setSelectReportListener(selectReportListener);
        }
    }

    public interface OnSelectReportListener {
        /**
         * 選択されたレポートを通知します.
         *
         * @param selectedData 選択されたデータ
         */
        void onSelectReport(Lifetrack_infobean selectedData);
    }

    /**
     * このViewのデータの表示・演算を処理するソース.
     */
    public static abstract class ReportAdaptor {
        /**
         * Pairs of guideline values for horizontal graph lines; each getter below picks the JP or
         * OTHER pair via ANDMedicalUtilities.isLanguageJa.
         */
        private static final Pair<Integer, Integer> BP_DIVISION_NORMAL_JP = new Pair<>(100, 70);
        private static final Pair<Integer, Integer> BP_DIVISION_NORMAL_OTHER = new Pair<>(120, 80);
        private static final Pair<Integer, Integer> BP_DIVISION_WARNING_JP = new Pair<>(125, 80);
        private static final Pair<Integer, Integer> BP_DIVISION_WARNING_OTHER = new Pair<>(130, 85);
        private static final Pair<Integer, Integer> BP_DIVISION_DANGER_JP = new Pair<>(135, 85);
        private static final Pair<Integer, Integer> BP_DIVISION_DANGER_OTHER = new Pair<>(140, 90);

        /**
         * データリスト .<br>
         */
        protected List<ReportData> dataList = new ArrayList<>();
        /**
         * Set only by the 6-argument onDraw, just before it calls the subclass drawing.
         */
        protected float offsetX;
        protected float offsetY;

        /**
         * 選択中のデータ (存在しない場合は null).<br>
         */
        protected Lifetrack_infobean selectedData;

        /**
         * {@link OnSelectReportListener}のWeakReference.<br>
         */
        private WeakReference<OnSelectReportListener> weakReference;


        /**
         * 描画を行います.
         *
         * @param context   コンテキスト.
         * @param canvas    キャンパス.
         * @param drawWidth 描画エリアの幅(px).
         * @param drawHeight 描画エリアの高さ(px).
         * @param offsetX   描画のXオフセット(px).
         * @param offsetY   描画のYオフセット(px).
         */
        public void onDraw(Context context, Canvas canvas, int drawWidth, int drawHeight, float offsetX, float offsetY) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            onDraw(context, canvas, drawWidth, drawHeight);
        }


        /**
         * 描画を行います.
         *
         * @param context   コンテキスト.
         * @param canvas    キャンパス.
         * @param drawWidth 描画エリアの幅(px).
         * @param drawHeight 描画エリアの高さ(px).
         */
        public abstract void onDraw(Context context, Canvas canvas, int drawWidth, int drawHeight);

        /**
         * Viewのタッチイベントを処理します.
         *
         * @param context コンテキスト.
         * @param view    ビュー インスタンス.
         * @param event   イベント.
         * @return イベントを処理した場合は true.
         */
        public abstract boolean onTouchEvent(Context context, View view, MotionEvent event);

        /**
         * データリストを設定します.
         *
         * @param dataList データリスト.
         */
        public void setDataList(List<ReportData> dataList) {
            // Stores the caller's list object itself; through ReportDataManager this is the
            // in-range list shared with other callers.
            this.dataList = dataList;
            // Runs after the field is replaced, so the subclass hook rebuilds its derived state
            // from the new list.
            onUpdateDataList();
        }


        /**
         * 選択しているデータの時刻(ミリ秒)を返します.
         *
         * @return 選択しているデータの時刻(ミリ秒).
         */
        public long getSelectedDataTimeStamp() {
            // Returns 0 when nothing is selected.
            return ReportData.lifetrack_infobeanToUnixTime(selectedData);
        }

        /**
         * 選択中のデータをデータリストの内容に合わせて選び直します.<br>
         * 同じ日のデータが存在しない場合は、リストの最後のデータを選択します.<br>
         * 存在しない時間(午前・午後)データを選択していた場合は、存在する時間のデータに変更します.<br>
         */
        public void fixSelectedData() {
            // Must follow setDataList because the search scans the current dataList; an empty or
            // null list sets the selection to null.
            selectedData = searchReportDataTimeStamp(dataList, selectedData);
        }

        /**
         * 年月日の一致で判定し、一致した場合は時刻から午前か午後かを判定してそのデータを返す.
         * 見つからない場合は最後に参照したデータ(午後を優先)を返す.
         *
         * @param dataList データリスト.
         * @param select   ライフデータ.
         * @return データ.
         */
        private Lifetrack_infobean searchReportDataTimeStamp(List<ReportData> dataList, Lifetrack_infobean select) {
            if ((dataList == null) || dataList.isEmpty()) {
                return null;
            }

            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            calendar.clear();
            // A null selection is treated as time 0.
            long selectTime = ReportData.lifetrack_infobeanToUnixTime(select);
            // Both the selection and each day's latest time are shifted back 3 hours before dates
            // are compared, so a selection at 01:30 matches the day whose afternoon it belongs to.
            calendar.setTimeInMillis(ReportData.adjustTimeStamp(selectTime));

            Lifetrack_infobean endData = null;
            Calendar rangeCalendar = Calendar.getInstance(Locale.getDefault());
            rangeCalendar.clear();
            for (ReportData data : dataList) {
                Lifetrack_infobean amLifetrack_infobean = null;
                Lifetrack_infobean pmLifetrack_infobean = null;
                if (data.hasAmDatas()) {
                    amLifetrack_infobean = data.getAmAverageData();
                }

                if (data.hasPmDatas()) {
                    pmLifetrack_infobean = data.getPmAverageData();
                }

                // Days with no average are skipped entirely and do not update endData.
                if ((amLifetrack_infobean == null) && (pmLifetrack_infobean == null)) {
                    continue;
                }

                rangeCalendar.setTimeInMillis(ReportData.adjustTimeStamp(data.timeStamp));
                if ((calendar.get(Calendar.YEAR) == rangeCalendar.get(Calendar.YEAR))
                        && (calendar.get(Calendar.MONTH) == rangeCalendar.get(Calendar.MONTH))
                        && (calendar.get(Calendar.DAY_OF_MONTH) == rangeCalendar.get(Calendar.DAY_OF_MONTH))) {
                    // 一致した場合
                    //時間を参照するため選択時刻をCalendarに格納する
                    rangeCalendar.setTimeInMillis(selectTime);
                    // The half is decided from the unshifted selection time: 01:30 fails isAmData
                    // but passes isPmData, so the PM average is chosen when present.
                    long hour = rangeCalendar.get(Calendar.HOUR_OF_DAY);
                    long minute = rangeCalendar.get(Calendar.MINUTE);

                    if (ReportData.isAmData(hour, minute) && (amLifetrack_infobean != null)) {
                        return amLifetrack_infobean;
                    } else if (ReportData.isPmData(hour, minute) && (pmLifetrack_infobean != null)) {
                        return pmLifetrack_infobean;
                    }
                }

                // Tracks the latest usable day, preferring its PM average. If no day returns
                // early, including a date match whose selected half has no average, the result is
                // the average of the last day in the list that has one.
                endData = pmLifetrack_infobean != null ? pmLifetrack_infobean : amLifetrack_infobean;
            }

            return endData;
        }

        /**
         * ListenerをWeakReference に設定します.
         *
         * @param listener Listener.
         */
        private void setSelectReportListener(OnSelectReportListener listener) {
            // A null listener clears the reference instead of wrapping null.
            if (listener != null) {
                weakReference = new WeakReference<>(listener);
            } else {
                weakReference = null;
            }
        }

        /**
         * Listenerを取得します.
         *
         * @return Listener.
         */
        protected OnSelectReportListener getSelectReportListener() {
            OnSelectReportListener listener = null;
            if (weakReference != null) {
                // get() yields null once the listener has been garbage-collected, and
                // notifications then stop.
                listener = weakReference.get();
            }

            return listener;
        }

        /**
         * Listenerとデータが存在する場合は、選択中のデータを更新してListenerに通知します.
         *
         */
        protected void onCallSelectReport(Lifetrack_infobean data) {
            OnSelectReportListener listener = getSelectReportListener();
            // Without a live listener, the selection is also left unchanged, not only the
            // notification skipped.
            if ((listener != null) && (data != null)) {
                selectedData = data;
                listener.onSelectReport(data);
            }
        }

        /**
         * 渡されたRectFのサイズに収まる最大のテキストサイズを計算して返す.
         *
         * @param rect  収まるサイズのRect.
         * @param text  計算対象のテキスト.
         * @param paint 描画で使用するペイント.
         * @return テキストサイズ.
         */
        protected float measureFitTextSize(RectF rect, String text, Paint paint) {
            // Tries sizes 100, 99 and so on down to 1, returning the first size whose integer text
            // bounds fit inside rect; returns 0 when none fits.
            float result = 100;
            // Probing happens on a copy, so the caller's paint keeps its text size.
            Paint measurePaint = new Paint(paint);
            Rect textSize = new Rect();
            while (result > 0) {
                measurePaint.setTextSize(result);
                measurePaint.getTextBounds(text, 0, text.length(), textSize);

                if ((rect.height() >= textSize.height()) && (rect.width() >= textSize.width())) {
                    break;                           //< 領域に収まった
                }

                result--;
            }

            return result;
        }

        // 血圧データにエラーがなければ true
        protected static boolean isValidateBpData(Lifetrack_infobean bpData) {
            // bpData must be non-null; the result is the negation of checkBPError on systolic,
            // diastolic and pulse.
            return !AndMedicalLogic.checkBPError(bpData.getSystolic(), bpData.getDiastolic(), bpData.getPulse());
        }

        protected void drawDashPathLineX(Canvas canvas, float startX, float y, float width, float lineWidth, Paint paint) {
            int count = 0;
            // width is the end x coordinate, not a length, and lineWidth must be positive for the
            // loop to end. Example: startX 0, width 10 and lineWidth 2 step through 0, 2, …, 10
            // and draw 0–2, 4–6 and 8–10; a last dash can reach up to one lineWidth past width.
            while (startX <= width) {
                if ((count % 2) == 0) {   //< 偶数のみ描画
                    canvas.drawLine(
                            startX,
                            y,
                            startX + lineWidth,
                            y,
                            paint
                    );
                }

                count++;
                startX += lineWidth;
            }
        }

        protected void drawDashPathLineY(Canvas canvas, float x, float startY, float height, float lineHeight, Paint paint) {
            int count = 0;
            // Same stepping as drawDashPathLineX, along y; height is the end y coordinate and
            // lineHeight must be positive.
            while (startY <= height) {
                if ((count % 2) == 0) {   //< 偶数のみ描画
                    canvas.drawLine(
                            x,
                            startY,
                            x,
                            startY + lineHeight,
                            paint
                    );
                }

                count++;
                startY += lineHeight;
            }
        }

        /**
         * 円と直線が重なる部分を調整した上で直線を引く.
         * */
        protected void drawLineBetweenCircle(Canvas canvas, Paint paint, float startX, float startY, float endX, float endY, float intersection) {
            float deltaX = endX - startX;
            float deltaY = endY - startY;

            // endAngle points the opposite way, so each end moves inward along the line by
            // intersection. For example, (0,0) to (10,0) with intersection 2 draws 2 to 8. Points
            // closer than twice intersection make the ends cross, and the segment is drawn
            // reversed.
            double startAngle = Math.atan2(deltaY, deltaX);
            double endAngle = Math.atan2(startY - endY, startX - endX);

            float adjustStartX = (float) (startX + intersection * Math.cos(startAngle));
            float adjustStartY = (float) (startY + intersection * Math.sin(startAngle));
            float adjustEndX = (float) (endX + intersection * Math.cos(endAngle));
            float adjustEndY = (float) (endY + intersection * Math.sin(endAngle));

            canvas.drawLine(adjustStartX, adjustStartY, adjustEndX, adjustEndY, paint);
        }


        protected void drawTextCenter(Canvas canvas, float startX, float startY, float width, float height, String text, Paint paint) {
            float drawX = startX + width / 2 - paint.measureText(text) / 2;
            // ascent is negative and descent positive, so subtracting their half-sum centers the
            // glyph box vertically; ascent -20 and descent 5 put the baseline 7.5 px below the box
            // center.
            float drawY = startY + height / 2 - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(text, drawX, drawY, paint);
        }

        protected void drawTextCenterRight(Canvas canvas, float startX, float startY, float width, float height, String text, Paint paint) {
            // The text's right edge lands on startX + width.
            float drawX = startX + width - paint.measureText(text);                    //< 右
            float drawY = startY + height / 2 - (paint.ascent() + paint.descent()) / 2;   //< 上下中央
            canvas.drawText(text, drawX, drawY, paint);
        }

        protected void drawTextCenterLeft(Canvas canvas, float startX, float startY, float width, float height, String text, Paint paint) {
            // width is unused here.
            float drawX = startX;                                                    //< 左
            float drawY = startY + height / 2 - (paint.ascent() + paint.descent()) / 2;   //< 上下中央
            canvas.drawText(text, drawX, drawY, paint);
        }

        protected void drawTextTopLeft(Canvas canvas, float startX, float startY, float width, float height, String text, Paint paint) {
            float drawX = startX;                                                    //< 左
            // The baseline sits -(ascent + descent) below startY, which is 15 px for ascent -20
            // and descent 5; width and height are unused.
            float drawY = startY - (paint.ascent() + paint.descent());                   //< 上
            canvas.drawText(text, drawX, drawY, paint);
        }

        protected void drawTextTop(Canvas canvas, float startX, float startY, float width, float height, String text, Paint paint) {
            // Centered horizontally like drawTextCenter and placed vertically like
            // drawTextTopLeft; height is unused.
            float drawX = startX + width / 2 - paint.measureText(text) / 2;
            float drawY = startY - (paint.ascent() + paint.descent());                         //< 上
            canvas.drawText(text, drawX, drawY, paint);
        }

        /**
         * Graphの横線位置を取得.<br>
         *
         * @return ペアの値（100 : 70 or 120 : 80)).
         */
        public static Pair<Integer, Integer> getBpDivisionValueNormal() {
            // Each getter returns one of two shared constant pairs rather than a new object.
            if (ANDMedicalUtilities.isLanguageJa()) {   //< 日本
                return BP_DIVISION_NORMAL_JP;
            } else {                                    //< それ以外（海外)
                return BP_DIVISION_NORMAL_OTHER;
            }
        }

        public static Pair<Integer, Integer> getBpDivisionValueWarning() {
            if (ANDMedicalUtilities.isLanguageJa()) {   //< 日本
                return BP_DIVISION_WARNING_JP;
            } else {                                    //< それ以外（海外)
                return BP_DIVISION_WARNING_OTHER;
            }
        }

        public static Pair<Integer, Integer> getBpDivisionValueDanger() {
            if (ANDMedicalUtilities.isLanguageJa()) {   //< 日本
                return BP_DIVISION_DANGER_JP;
            } else {                                    //< それ以外（海外)
                return BP_DIVISION_DANGER_OTHER;
            }
        }

        /**
         * データリストが変更された場合に呼ばれます.<br>
         */
        public abstract void onUpdateDataList();
    }
}
