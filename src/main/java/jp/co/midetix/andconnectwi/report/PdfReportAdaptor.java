/*
 * Lays out a single report page by scaling fixed virtual coordinates to whatever pixel size the
 * canvas gives, then drawing a header, a colour legend, an averages grid, and a memo box itself.
 * The graph, blood-pressure division and table sections are handed to their own adaptors, each
 * with a computed size and offset. onDraw recomputes the scale ratios and page bounds that every
 * draw helper reads, so helpers are only valid when called from it. AM, PM and combined
 * blood-pressure averages are computed lazily from the inherited dataList and cached until
 * onUpdateDataList clears them. The shared paints are restyled section by section, so the drawing
 * order in onDraw matters.
 */
package jp.co.midetix.andconnectwi.report;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.midetix.andconnectwi.R;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.utilities.ADDateParser;

public class PdfReportAdaptor extends ReportView.ReportAdaptor {

    /**
     * Virtual page size that every layout constant below is written against; onDraw divides the
     * real width and height by these to get the scale ratios.
     */
    private static final float VIRTUAL_WIDTH = 2480;
    private static final float VIRTUAL_HEIGHT = 3508;

    /**
     * Sub-adaptors are assigned from outside; a null adaptor makes its section draw nothing, and
     * onUpdateDataList forwards only to non-null ones.
     */
    public GraphReportAdaptor graphReportAdaptor;
    public DivisionReportAdaptor divisionReportAdaptor;
    public TableReportAdaptor tableReportAdaptor;

    public String title;
    public ReportDataManager.DateTimeRange dateTimeRange;

    /**
     * Pixels per virtual unit, set at the start of each onDraw; a virtual x or width is multiplied
     * by ratioWidth, a y or height by ratioHeight.
     */
    private float ratioWidth;
    private float ratioHeight;

    /**
     * Page bounds in canvas pixels, shifted by the inherited offsetX/offsetY so the whole page can
     * be drawn at an offset.
     */
    private float startX;
    private float startY;
    private float endX;
    private float endY;

    private RectF drawRect;

    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint;
    private Paint circlePaint;
    private Paint circleLinePaint;

    /**
     * Cached (systolic, diastolic) averages; createDataIfNeed fills them and onUpdateDataList
     * resets them to null so they are rebuilt from new data.
     */
    private Pair<Integer, Integer> amAverage;
    private Pair<Integer, Integer> pmAverage;
    private Pair<Integer, Integer> dataAverage;

    public PdfReportAdaptor() {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.BLACK);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setColor(Color.BLACK);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Starts as a copy of linePaint, so it shares the stroke style and black colour before its
        // own width and colour are set.
        circleLinePaint = new Paint(linePaint);
    }

    /**
     * Decoded logo, loaded once and reused; stays null if loading failed, in which case the header
     * simply omits it.
     */
    private Bitmap logBitmap;

    @Override
    public void onUpdateDataList() {
        logBitmap = null;
        amAverage = null;
        pmAverage = null;
        dataAverage = null;
        if (graphReportAdaptor != null) graphReportAdaptor.onUpdateDataList();
        if (divisionReportAdaptor != null) divisionReportAdaptor.onUpdateDataList();
        if (tableReportAdaptor != null) tableReportAdaptor.onUpdateDataList();
    }

    @Override
    public void onDraw(Context context, Canvas canvas, int w, int h) {
        // Example: a 1240 x 1754 canvas gives ratioWidth = 1240 / 2480 = 0.5 and ratioHeight =
        // 1754 / 3508 = 0.5.
        ratioWidth = w / VIRTUAL_WIDTH;
        ratioHeight = h / VIRTUAL_HEIGHT;

        startX = 0 + offsetX;
        startY = 0 + offsetY;
        endX = w + offsetX;
        endY = h + offsetY;
        drawRect = new RectF(startX, startY, endX, endY);

        // Stroke widths use the mean of both ratios; with ratios of 0.5, lines are 1.5 px and
        // circleLinePaint is 3.5 px here, before drawColorSample doubles it to 7 px.
        float init = (ratioWidth + ratioHeight) / 2;
        linePaint.setStrokeWidth(3 * init);
        circleLinePaint.setStrokeWidth(7 * init);
        // circlePaint gets half of circleLinePaint's width as it stands now, before the doubling
        // in drawColorSample, so 1.75 px in the example above.
        circlePaint.setStrokeWidth(circleLinePaint.getStrokeWidth() / 2f);
        // The typeface is created only while textPaint has none, so the font asset is loaded on
        // the first draw and kept afterwards.
        if(textPaint.getTypeface() == null){
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf");
            textPaint.setTypeface(typeface);
        }

        // If opening or decoding fails, the exception is only printed and logBitmap stays null, so
        // loading is attempted again on every following draw.
        if (logBitmap == null) {
            Rect srcRect = new Rect();
            srcRect.setEmpty();
            InputStream is = null;
            try {
                is = context.getResources().getAssets().open("AND_Medical_Logo.webp");
                logBitmap = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed in finally whether decoding succeeded or not; a close
                // failure is only printed.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Averages must exist before drawAverageValue runs; the remaining calls go top to bottom
        // down the page and each restyles the shared paints it uses.
        createDataIfNeed(context);
        drawPdfHeader(context, canvas);
        drawColorSample(context, canvas);
        drawAverageValue(context, canvas);
        drawReportGraph(context, canvas);
        drawReportDivision(context, canvas);
        drawReportTable(context, canvas);
        drawMemoArea(context, canvas);
    }

    /**
     * Skips work while all three averages are cached; with a null dataList the averages stay null
     * and drawAverageValue shows 0/0 for them.
     */
    private void createDataIfNeed(Context _ctx) {
        if (dataAverage != null && amAverage != null && pmAverage != null) return;
        if (dataList == null) return;

        List<Integer> ams = new ArrayList<>();
        List<Integer> amd = new ArrayList<>();
        List<Integer> pms = new ArrayList<>();
        List<Integer> pmd = new ArrayList<>();
        for (ReportData reportData : dataList) {
            // Only days whose AM or PM average passes isValidateBpData contribute, and systolic
            // and diastolic are added together so the paired lists stay the same length.
            if (reportData.hasAmDatas()) {
                Lifetrack_infobean amb = reportData.getAmAverageData();
                if (isValidateBpData(amb)) {
                    ams.add(Integer.valueOf(amb.getSystolic()));
                    amd.add(Integer.valueOf(amb.getDiastolic()));
                }
            }
            if (reportData.hasPmDatas()) {
                Lifetrack_infobean pmb = reportData.getPmAverageData();
                if (isValidateBpData(pmb)) {
                    pms.add(Integer.valueOf(pmb.getSystolic()));
                    pmd.add(Integer.valueOf(pmb.getDiastolic()));
                }
            }
        }
        // The AM and PM pairs are built before the lists are merged; the combined average then
        // pools the per-day AM and PM averages, e.g. AM 120 and PM 130 give 125, rather than
        // averaging raw readings.
        amAverage = new Pair<Integer, Integer>(calculationAverage(ams), calculationAverage(amd));
        pmAverage = new Pair<Integer, Integer>(calculationAverage(pms), calculationAverage(pmd));
        ams.addAll(pms);
        amd.addAll(pmd);
        dataAverage = new Pair<Integer, Integer>(calculationAverage(ams), calculationAverage(amd));
    }

    /**
     * Integer mean that truncates toward zero, e.g. 120 + 131 = 251, / 2 gives 125; a null or
     * empty list gives 0.
     */
    private static int calculationAverage(List<Integer> _list) {
        Integer average = 0;
        if (_list != null && !_list.isEmpty()) {
            for (Integer value : _list) average += value;
            average = average / _list.size();
        }
        return average;
    }


    private void drawPdfHeader(Context _ctx, Canvas _canvas) {
        float ratioT = (ratioWidth + ratioHeight) / 2f;
        linePaint.setColor(_ctx.getResources().getColor(R.color.report_graph_round_line));
        // A null title is replaced in the public field with an empty string so the header box is
        // still drawn, just without text.
        if (title == null) {
            title = "";
        }
        // Title box spans virtual x 14.76 to 989.05 and y 43.85 to 204.63; its text is inset by
        // 20% of the box height on every side.
        drawTextWithRoundLine(_canvas, startX + 14.76f * ratioWidth, startY + 43.85f * ratioHeight,
                974.287f * ratioWidth, 160.78f * ratioHeight,
                10 * ratioT, 0.2f * 160.78f * ratioHeight,
                title, linePaint, textPaint);

        StringBuilder sb = new StringBuilder();
        // Without a date range the period box is still outlined but its text is empty; otherwise
        // it reads the duration label followed by the lower and upper dates joined by "～".
        if (dateTimeRange != null) {
            sb.append(_ctx.getString(R.string.report_duration)).
                    append(ADDateParser.parseLongDate(_ctx, ReportData.adjustTimeStamp(dateTimeRange.lower))).
                    append("～").
                    append(ADDateParser.parseLongDate(_ctx, ReportData.adjustTimeStamp(dateTimeRange.upper)));
        }
        drawTextWithRoundLine(_canvas, startX + 1018.57f * ratioWidth, startY + 102.31f * ratioHeight,
                1107.14f * ratioWidth, 102.31f * ratioHeight,
                10 * ratioT, 0.1f * 102.31f * ratioHeight,
                sb.toString(), linePaint, textPaint);
        if (logBitmap != null) {
            // Logo is scaled into virtual x 2140.47 to 2465.23 along the page top, 160.78 tall;
            // the null source rectangle draws the whole bitmap.
            RectF logRect = new RectF(startX + 2140.47f * ratioWidth, startY,
                    startX + 2140.47f * ratioWidth + 324.76f * ratioWidth,
                    startY + 160.78f * ratioHeight);
            _canvas.drawBitmap(logBitmap, null, logRect, linePaint);
        }
    }

    private void drawReportGraph(Context _ctx, Canvas _canvas) {
        if (graphReportAdaptor == null) return;
        // The current line stroke width is used as the margin on each side, so the graph area sits
        // one stroke inside its 2406.19 by 1286.26 virtual slot, starting at virtual y 219.25.
        float margin = linePaint.getStrokeWidth();
        float graphWidth = 2406.19f * ratioWidth - 2f * margin;
        float graphHeight = 1286.26f * ratioHeight - 2f * margin;
        float offsetX = startX + margin;
        float offsetY = startY + 219.25f * ratioHeight + margin;
        // Width and height are truncated to whole pixels before being passed to the graph adaptor.
        graphReportAdaptor.onDraw(_ctx, _canvas, (int) graphWidth, (int) graphHeight, offsetX, offsetY);
    }

    private void drawColorSample(Context _ctx, Canvas _canvas) {
        // Doubles the width set in onDraw; this is correct only because onDraw resets it before
        // every call.
        circleLinePaint.setStrokeWidth(2 * circleLinePaint.getStrokeWidth());
        Resources res = _ctx.getResources();
        RectF rectInfo = new RectF();

        // AM-BP
        float drawX = startX + 103.33f * ratioWidth;
        float drawY = startY + 1534.75f * ratioHeight;
        float drawWidth = 250.95f * ratioWidth;
        float drawHeight = 43.85f * ratioHeight;
        float drawLineSpacing = 29.52f * ratioWidth;
        float drawLineIntervalSpacing = 43.85f * ratioWidth;
        rectInfo.set(drawX, drawY, drawX + drawWidth, drawY + drawHeight);
        String textInfo = _ctx.getString(R.string.report_bp_ave_am);
        // Each label is fitted by measuring at size 100 and then applying the size
        // measureFitTextSize returns for the label box.
        textPaint.setTextSize(100);
        float finalTextSize = measureFitTextSize(rectInfo, textInfo, textPaint);
        textPaint.setTextSize(finalTextSize);
        drawTextCenter(_canvas, drawX, drawY, drawWidth, drawHeight, textInfo, textPaint);
        drawX += drawWidth + drawLineSpacing;
        drawWidth = 103.33f * ratioWidth;
        circleLinePaint.setColor(res.getColor(R.color.report_graph_bp_am));
        // cx is half the row height; the sample line sits on the row's vertical middle and is
        // inset cx / 2 at both ends of its 103.33-wide slot.
        float cx = drawHeight / 2f;
        _canvas.drawLine(drawX + cx / 2f, drawY + cx,
                drawX + drawWidth - cx / 2f, drawY + cx,
                circleLinePaint);
        drawX += drawWidth + drawLineIntervalSpacing;

        // PM-BP
        drawWidth = 250.95f * ratioWidth;
        rectInfo.set(drawX, drawY, drawX + drawWidth, drawY + drawHeight);
        textInfo = _ctx.getString(R.string.report_bp_ave_pm);
        textPaint.setTextSize(100);
        finalTextSize = measureFitTextSize(rectInfo, textInfo, textPaint);
        textPaint.setTextSize(finalTextSize);
        drawTextCenter(_canvas, drawX, drawY, drawWidth, drawHeight, textInfo, textPaint);
        drawX += drawWidth + drawLineSpacing;
        drawWidth = 103.33f * ratioWidth;
        circleLinePaint.setColor(res.getColor(R.color.report_graph_bp_pm));
        _canvas.drawLine(drawX + cx / 2f, drawY + cx,
                drawX + drawWidth - cx / 2f, drawY + cx,
                circleLinePaint);
        drawX += drawWidth + drawLineIntervalSpacing;

        // AM-Pulse
        drawWidth = 250.95f * ratioWidth;
        rectInfo.set(drawX, drawY, drawX + drawWidth, drawY + drawHeight);
        textInfo = _ctx.getString(R.string.report_pul_ave_am);
        textPaint.setTextSize(100);
        finalTextSize = measureFitTextSize(rectInfo, textInfo, textPaint);
        textPaint.setTextSize(finalTextSize);
        drawTextCenter(_canvas, drawX, drawY, drawWidth, drawHeight, textInfo, textPaint);
        drawX += drawWidth + drawLineSpacing;
        circlePaint.setColor(res.getColor(R.color.report_graph_bp_am));
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The pulse dot is a filled circle of radius cx / 2, a quarter of the row height, and the
        // next entry starts only cx past the dot's slot rather than a full sample width.
        _canvas.drawCircle(drawX + cx / 2f, drawY + cx, cx / 2f, circlePaint);
        drawX += cx + drawLineIntervalSpacing;

        // PM-Pulse
        drawWidth = 250.95f * ratioWidth;
        rectInfo.set(drawX, drawY, drawX + drawWidth, drawY + drawHeight);
        textInfo = _ctx.getString(R.string.report_pul_ave_pm);
        textPaint.setTextSize(100);
        finalTextSize = measureFitTextSize(rectInfo, textInfo, textPaint);
        textPaint.setTextSize(finalTextSize);
        drawTextCenter(_canvas, drawX, drawY, drawWidth, drawHeight, textInfo, textPaint);
        drawX += drawWidth + drawLineSpacing;
        circlePaint.setColor(res.getColor(R.color.report_graph_bp_pm));
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        _canvas.drawCircle(drawX + cx / 2f, drawY + cx, cx / 2f, circlePaint);
    }

    private void drawAverageValue(Context _ctx, Canvas _canvas) {
        // Resets linePaint to black because drawPdfHeader left it in the round-line colour.
        linePaint.setColor(Color.BLACK);
        float ratioS = (ratioWidth + ratioHeight) / 2f;
        float textSize = ratioS * 45;
        float blockWidth = 350.59f * ratioWidth;
        float blockHeight = 58.46f * ratioHeight;
        float sx = startX + 14.76f * ratioWidth;
        float sy = startY + 1607.83f * ratioHeight;
        // Grid of 4 columns by 2 rows of 350.59 x 58.46 virtual cells; 5 vertical and 3 horizontal
        // lines close every cell.
        float ex = sx + 4 * blockWidth;
        float ey = sy + 2 * blockHeight;
        for (int i = 0; i < 5; i++) {
            float dx = sx + i * blockWidth;
            _canvas.drawLine(dx, sy, dx, ey, linePaint);
        }
        for (int i = 0; i < 3; i++) {
            float dy = sy + i * blockHeight;
            _canvas.drawLine(sx, dy, ex, dy, linePaint);
        }
        // Header row leaves the first cell empty and labels the next three as all data, AM and PM.
        float drawX = sx + blockWidth;
        // row 1
        String strAll = _ctx.getString(R.string.report_data_all);
        textPaint.setTextSize(textSize);
        drawTextCenter(_canvas, drawX, sy, blockWidth, blockHeight, strAll, textPaint);
        drawX += blockWidth;
        String strAm = _ctx.getString(R.string.report_data_am);
        drawTextCenter(_canvas, drawX, sy, blockWidth, blockHeight, strAm, textPaint);
        drawX += blockWidth;
        String strPm = _ctx.getString(R.string.report_data_pm);
        drawTextCenter(_canvas, drawX, sy, blockWidth, blockHeight, strPm, textPaint);

        // row 2
        String average = _ctx.getString(R.string.report_average);
        float ay = sy + blockHeight;
        drawTextCenter(_canvas, sx, ay, blockWidth, blockHeight, average, textPaint);
        // All Data Value
        if (dataAverage != null) {
            drawBloodPressureValue(_ctx, _canvas, sx + blockWidth, ay, blockWidth, blockHeight,
                    dataAverage.first, dataAverage.second, textPaint);
        } else {
            drawBloodPressureValue(_ctx, _canvas, sx + blockWidth, ay, blockWidth, blockHeight,
                    0, 0, textPaint);
        }
        // AM
        if (amAverage != null) {
            drawBloodPressureValue(_ctx, _canvas, sx + 2f * blockWidth, ay, blockWidth, blockHeight,
                    amAverage.first, amAverage.second, textPaint);
        } else {
            drawBloodPressureValue(_ctx, _canvas, sx + 2f * blockWidth, ay, blockWidth, blockHeight,
                    0, 0, textPaint);
        }
        // PM
        if (pmAverage != null) {
            drawBloodPressureValue(_ctx, _canvas, sx + 3f * blockWidth, ay, blockWidth, blockHeight,
                    pmAverage.first, pmAverage.second, textPaint);
        } else {
            drawBloodPressureValue(_ctx, _canvas, sx + 3f * blockWidth, ay, blockWidth, blockHeight,
                    0, 0, textPaint);
        }
    }

    /**
     * Draws "systolic/diastolic" centred as one string in the cell by measuring the three pieces,
     * then draws each piece in a box exactly its own width.
     */
    private void drawBloodPressureValue(Context _ctx, Canvas _canvas, float _x, float _y,
                                        float _w, float _h, int _systolic, int _diastolic, Paint _paint) {
        Resources res = _ctx.getResources();
        int color = Color.BLACK;
        _paint.setColor(color);
        String systolic = String.valueOf(_systolic), diastolic = String.valueOf(_diastolic);
        // Text width does not depend on colour, so measuring with the black paint is enough; e.g.
        // if the three pieces measure 60, 10 and 40, the text starts 55 px left of the cell
        // centre.
        float sx = _x + _w / 2f - (_paint.measureText(systolic) + _paint.measureText("/")
                + _paint.measureText(diastolic)) / 2f;
        // Each number turns the high colour once it reaches the matching danger threshold from
        // getBpDivisionValueDanger; the slash is always black.
        color = _systolic >= getBpDivisionValueDanger().first ?
                res.getColor(R.color.report_graph_table_bp_high) : Color.BLACK;
        _paint.setColor(color);
        _x = sx;
        _w = _paint.measureText(systolic);
        drawTextCenter(_canvas, _x, _y, _w, _h, systolic, _paint);

        color = Color.BLACK;
        _paint.setColor(color);
        _x += _w;
        _w = _paint.measureText("/");
        drawTextCenter(_canvas, _x, _y, _w, _h, "/", _paint);

        color = _diastolic >= getBpDivisionValueDanger().second ?
                res.getColor(R.color.report_graph_table_bp_high) : Color.BLACK;
        // The paint keeps this diastolic colour after returning, which is why later sections set
        // textPaint back to black before using it.
        _paint.setColor(color);
        _x += _w;
        _w = _paint.measureText(diastolic);
        drawTextCenter(_canvas, _x, _y, _w, _h, diastolic, _paint);
    }


    private void drawReportDivision(Context _ctx, Canvas _canvas) {
        if (divisionReportAdaptor == null) return;

        // Layout: a 73.08-high title row at virtual y 1739.38, the 1110.86-high division diagram
        // below it, then a footer row of the same height as the title row.
        float labelHeight = ratioHeight * 73.08f;
        float diagramHeight = ratioHeight * 1110.86f;
        float diagramWidth = ratioWidth * 1417.14f;
        float offsetY = startY + ratioHeight * 1739.38f;
        RectF rect = new RectF(startX, offsetY, startX + diagramWidth, offsetY + diagramHeight + labelHeight);

        String title = _ctx.getString(R.string.report_bp_class);
        rect.set(startX, offsetY, startX + diagramWidth, offsetY + labelHeight);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(100);
        float size = measureFitTextSize(rect, title, textPaint);
        // The section title is drawn at 75% of the size that would fill its row.
        textPaint.setTextSize(size * 0.75f);
        drawTextCenter(_canvas, startX, offsetY, diagramWidth, labelHeight, title, textPaint);
        // Division diagram size is truncated to whole pixels and positioned directly under the
        // title row.
        divisionReportAdaptor.onDraw(_ctx, _canvas, (int) diagramWidth, (int) diagramHeight,
                startX, offsetY + labelHeight);

        // Footer row is inset 44.28 from the left and holds two texts sharing one box, one aligned
        // left and one right.
        float margin = ratioWidth * 44.28f;
        float width = ratioWidth * 1313.81f;
        float height = ratioHeight * 73.08f;
        float sx = startX + margin;
        float sy = offsetY + labelHeight + diagramHeight;
        float ex = sx + width;
        float ey = sy + height;
        rect.set(sx, sy, ex, ey);
        String s1 = _ctx.getString(R.string.report_guideline);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(100f);
        float s1f = measureFitTextSize(rect, s1, textPaint);
        // Both footer texts are fitted to the full row and then shrunk, the guideline to one third
        // and the supervisor text to 1 / 2.25 of that size, so both fit side by side.
        textPaint.setTextSize(s1f / 3f);
        drawTextCenterLeft(_canvas, sx, sy, width, height, s1, textPaint);
        String s2 = _ctx.getString(R.string.report_supervisor);
        textPaint.setTextSize(100f);
        float s2f = measureFitTextSize(rect, s2, textPaint);
        textPaint.setTextSize(s2f / 2.25f);
        drawTextCenterRight(_canvas, sx, sy, width, height, s2, textPaint);
    }


    private void drawReportTable(Context _ctx, Canvas _canvas) {
        if (tableReportAdaptor == null) return;
        // Table column runs from virtual x 1446.66 to 2406.19, the graph's right edge, and from y
        // 1666.3 down to 3508, the bottom of the virtual page.
        float diagramHeight = ratioHeight * 1841.7f;
        float diagramWidth = ratioWidth * 959.53f;
        float offsetX = startX + ratioWidth * 1446.66f;
        float offsetY = startY + ratioHeight * 1666.3f;

        tableReportAdaptor.onDraw(_ctx, _canvas, (int) diagramWidth, (int) diagramHeight,
                offsetX, offsetY);
    }

    /**
     * Memo box spans virtual y 3069.5 to 3508, ending at the page bottom, and is 1372.85 wide.
     */
    private void drawMemoArea(Context _ctx, Canvas _canvas) {
        float ratioT = (ratioWidth + ratioHeight) / 2f;
        linePaint.setColor(_ctx.getResources().getColor(R.color.report_graph_round_line));

        float drawX = startX + 14.76f * ratioWidth;
        float drawY = startY + 3069.50f * ratioHeight;
        float radX = 5 * ratioT;
        float paddingX = 10 * ratioT;
        RectF padInfo = new RectF();
        padInfo.set(drawX, drawY, drawX + 1372.85f * ratioWidth, drawY + 438.50f * ratioHeight);
        _canvas.drawRoundRect(padInfo, radX, radX, linePaint);
        String memoTitle = _ctx.getString(R.string.report_comment);
        textPaint.setTextSize(26 * ratioT);
        // Font ascent is negative, so subtracting ascent + descent moves the baseline down by
        // about half the text height, putting the text's vertical middle about 2 * paddingX below
        // the box top.
        _canvas.drawText(memoTitle, drawX + paddingX, drawY + 2 * paddingX -
                (textPaint.ascent() + textPaint.descent()), textPaint);
    }

    /**
     * Outlines a rounded box, then fits and centres the text inside the box shrunk by _padding on
     * all four sides.
     */
    private void drawTextWithRoundLine(Canvas _canvas, float _sx, float _sy,
                                       float _width, float _height,
                                       float _radius, float _padding,
                                       String _text, Paint _linePaint, Paint _textPaint) {
        RectF driInfo = new RectF();
        RectF textInfo = new RectF();
        driInfo.set(_sx, _sy, _sx + _width, _sy + _height);
        _canvas.drawRoundRect(driInfo, _radius, _radius, _linePaint);

        textInfo.set(_sx + _padding, _sy + _padding,
                _sx + _width - _padding,
                _sy + _height - _padding);

        _textPaint.setTextSize(100);
        float finalTextSize = this.measureFitTextSize(textInfo, _text, _textPaint);
        _textPaint.setTextSize(finalTextSize);
        // The start point is moved by the same padding, so the centring box matches the inset
        // rectangle used to fit the text.
        _sx += _padding;
        _sy += _padding;
        this.drawTextCenter(_canvas, _sx, _sy, textInfo.width(), textInfo.height(), _text, _textPaint);
    }

    @Override
    public boolean onTouchEvent(Context ctx, View view, MotionEvent event) {
        return false;
    }

}
