/*
 * Prints a report as a one-page PDF through the Android print framework. onStart creates a worker
 * thread and builds a PdfReportAdaptor from graph, table and division adaptors taken from the
 * ReportDataManager. onLayout opens a new PrintedPdfDocument for the chosen print attributes,
 * refreshes the report data and reports one page. onWrite takes that document and hands it to the
 * worker thread, which draws the page, writes it to the file descriptor and closes it. onFinish
 * closes any document left over and stops the thread; the pdfDocument field is shared by these
 * callbacks and guarded by synchronized(this).
 */
package jp.co.midetix.andconnectwi.report.printer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;

import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.midetix.andconnectwi.R;
import jp.co.midetix.andconnectwi.report.DivisionReportAdaptor;
import jp.co.midetix.andconnectwi.report.GraphReportAdaptor;
import jp.co.midetix.andconnectwi.report.PdfReportAdaptor;
import jp.co.midetix.andconnectwi.report.ReportDataManager;
import jp.co.midetix.andconnectwi.report.TableReportAdaptor;

public class ReportPrintDocumentAdaptor extends PrintDocumentAdapter {

    private Context context;
    private String title;
    private ReportDataManager reportDataManager;
    private HandlerThread handlerThread;
    private Handler handler;
    private PdfReportAdaptor pdfReportAdaptor;
    PrintedPdfDocument pdfDocument;

    public ReportPrintDocumentAdaptor(Context context, String title, ReportDataManager reportDataManager) {
        this.context = context;
        // A null title is replaced by an empty string before it is put into the report_title
        // resource format.
        this.title = context.getString(R.string.report_title, title != null ? title : "");
        this.reportDataManager = reportDataManager;
    }


    @Override
    public void onStart() {
        super.onStart();

        // Because of this check, a second onStart reuses the running thread instead of starting
        // another.
        if( null == handlerThread )
        {
            // ReportPrintDocumentAdaptor用ワーカースレッド
            handlerThread = new HandlerThread( "ReportPrinterAdaptor.HandlerThread" );
            handlerThread.start();

            // The handler runs on the worker looper, so the drawing and writing posted by onWrite
            // happen off the calling thread.
            handler = new Handler( handlerThread.getLooper() );
        }


        if( null != this.reportDataManager )
        {
            // All three adaptors and the PDF adaptor get the manager's dateTimeRange, so every
            // part of the page covers the same period. The casts expect createAdaptor to return an
            // instance of the requested class.
            GraphReportAdaptor graphAdaptor = (GraphReportAdaptor)this.reportDataManager.createAdaptor(GraphReportAdaptor.class);
            graphAdaptor.dateTimeRange = this.reportDataManager.dateTimeRange;
            graphAdaptor.isSimpleDisplay = false;

            TableReportAdaptor tableAdaptor = (TableReportAdaptor)this.reportDataManager.createAdaptor(TableReportAdaptor.class);
            tableAdaptor.dateTimeRange = this.reportDataManager.dateTimeRange;

            DivisionReportAdaptor divisionAdaptor = (DivisionReportAdaptor)this.reportDataManager.createAdaptor(DivisionReportAdaptor.class);

            // ここで、デリゲートクラス作成
            this.pdfReportAdaptor = (PdfReportAdaptor)this.reportDataManager.createAdaptor(PdfReportAdaptor.class);
            this.pdfReportAdaptor.title = this.title;
            this.pdfReportAdaptor.dateTimeRange = this.reportDataManager.dateTimeRange;
            this.pdfReportAdaptor.graphReportAdaptor = graphAdaptor;
            this.pdfReportAdaptor.divisionReportAdaptor = divisionAdaptor;
            this.pdfReportAdaptor.tableReportAdaptor = tableAdaptor;
        }


    }

    @Override
    public void onLayout(PrintAttributes oldAttributes,
                         PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback callback, Bundle metadata) {

        // pdfDocument is cleared on this failure, so a following onWrite finds no document and
        // reports a failure.
        if( null == this.context || null == this.reportDataManager )
        {
            pdfDocument = null;
            callback.onLayoutFailed("Null Instance");
            return;
        }

        // The document from an earlier layout is closed before it is replaced, under the same lock
        // that onWrite and onFinish use.
        synchronized (this) {
            if( null != pdfDocument ) pdfDocument.close();
            pdfDocument = new PrintedPdfDocument(context, newAttributes);
        }

        // Respond to cancellation request
        if (cancellationSignal.isCanceled() ) {
            callback.onLayoutCancelled();
            return;
        }


        this.pdfReportAdaptor.onUpdateDataList();

        // Return print information to print framework
        final String reportTitle = context.getString(R.string.report_title,"");
        // The file name takes the report_title resource with an empty argument, not the given
        // title. The page count stays at 1 to match the single page that onWrite starts.
        PrintDocumentInfo info = new PrintDocumentInfo
                .Builder(reportTitle+".pdf")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(1)
                .build();

        // Passing true tells the framework the layout changed, so it goes on to request a write.
        callback.onLayoutFinished(info, true);

    }

    @Override
    public void onWrite(final PageRange[] pageRanges, final ParcelFileDescriptor parcelFileDescriptor, final CancellationSignal cancellationSignal, final WriteResultCallback writeResultCallback) {

        // This drops earlier posted writes that have not started yet, so only the newest write
        // runs.
        handler.removeCallbacksAndMessages(null);

        if( null == this.context || null == this.reportDataManager )
        {
            writeResultCallback.onWriteFailed("Null Instance");
            return;
        }
        handler.removeCallbacksAndMessages(null);
        // The document is taken here, on the main thread, so a later layout's document can neither
        // be taken nor closed by this write. It is null after a failed layout, or after an earlier
        // write has already taken it.
        final PrintedPdfDocument document;
        synchronized (this) {
            document = pdfDocument;
            pdfDocument = null;
        }
        if( null == document ) {
            writeResultCallback.onWriteFailed("Null Instance");
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {

                // Checked before startPage, because close() throws while a page is open.
                if (cancellationSignal.isCanceled()) {
                    writeResultCallback.onWriteCancelled();
                    document.close();
                    return;
                }

                // Page 0 is the only page, and its size comes from the attributes given to
                // onLayout.
                PdfDocument.Page page = document.startPage(0);

                onDraw(page.getCanvas(), page.getInfo().getPageWidth(), page.getInfo().getPageHeight());

                document.finishPage(page);

                try {
                    // On an IOException the failure is reported, and finally still closes the
                    // document. onWriteFinished is reached only after a successful write.
                    document.writeTo(new FileOutputStream(parcelFileDescriptor.getFileDescriptor()));
                } catch (IOException e) {
                    writeResultCallback.onWriteFailed(e.toString());
                    return;
                } finally {
                    document.close();
                }

                writeResultCallback.onWriteFinished(pageRanges);

            }
        });

    }

    /**
     * pdfReportAdaptor is set in onStart, so this drawing depends on onStart having run with a
     * data manager.
     */
    public void onDraw( Canvas canvas, int pageWidth, int pageHeight )
    {
        this.pdfReportAdaptor.onDraw(this.context, canvas, pageWidth, pageHeight);
    }

    @Override
    public void onFinish() {
        super.onFinish();

        // This closes a document that was laid out but never taken by onWrite.
        synchronized (this) {
            if( null != pdfDocument ) pdfDocument.close();
            pdfDocument = null;
        }

        if( null != handlerThread )
        {
            handler.removeCallbacksAndMessages( null );
            handler = null;
            // Pending callbacks are removed first, so quitting runs no queued write. A write that
            // is already running on the thread still completes.
            handlerThread.quitSafely();
            handlerThread = null;
        }
    }
}
