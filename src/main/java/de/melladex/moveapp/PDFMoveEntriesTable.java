/*
 * Builds a weekly movement report as a PDF with iText and writes it to the app's external
 * documents directory under the name "Bewegungsbogen" plus the week's first-day string plus
 * ".pdf". start stores the context, patient name and week bounds in static fields, then opens one
 * Document and fills it in a fixed order: metadata, a title with a 24-hour by seven-day colour
 * grid, a legend of colour squares, and a footer drawn at a fixed position. createMoveTable reads
 * those static fields to load the entries, so they must be set first, as start does. deletePDFFILE
 * removes the file with the same name, and a group of helpers builds sample chapters, lists and
 * tables from fixed text.
 */
package de.melladex.moveapp;

import android.content.Context;
import android.os.Environment;

import com.itextpdf.text.Anchor;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chapter;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.List;
import com.itextpdf.text.ListItem;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.Section;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfTemplate;
import com.itextpdf.text.pdf.PdfWriter;

import de.melladex.moveapp.objects.MoveEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Holds only static state and static methods, so every call to start overwrites the context,
 * patient and dates that the table-building helpers read.
 */
public class PDFMoveEntriesTable {

    /**
     * Assigned in start and used by createMoveTable to open DBData; it is null until start has run
     * once.
     */
    private static Context context;

    /**
     * The week's first-day string serves three purposes: it forms the file name, it is the
     * reference date for each weekday lookup, and it appears in the title.
     */
    private static String firstday;
    private  static  String lastDay;
    /**
     * Shown under the title only when it is non-empty; generateMoveEntyTbl calls length() on it,
     * so start must receive a non-null name.
     */
    private static String patient;

    /**
     * Main accent colour shared by the headings, header cells, time labels, legend text and footer
     * rule.
     */
    private static BaseColor appBlueBGColor =  new BaseColor(89, 112, 132);
    private static BaseColor sleepBlue = new BaseColor(53, 85, 146);
    private static BaseColor okGreen = new BaseColor(0, 102, 0);
    /**
     * The three stiffness reds run from RGB 153 to 255 in the red channel, and colorForEntry
     * assigns the brightest one to the most negative moveValue (-3).
     */
    private static BaseColor steifRed3 = new BaseColor(255, 0, 0);
    private static BaseColor steifRed2 = new BaseColor(204, 0, 0);
    private static BaseColor steifRed1 = new BaseColor(153, 0, 0);
    /**
     * These three shades run from 102 to 204 in the red and blue channels, and colorForEntry
     * assigns them to moveValue 1, 2 and 3 in that order.
     */
    private static BaseColor ueberYellow1 = new BaseColor(102, 0, 102);
    private static BaseColor ueberYellow2 = new BaseColor(153, 0, 153);
    private static BaseColor ueberYellow3 = new BaseColor(204, 0, 204);

    /**
     * Light grey, used for empty entries and also as the fallback for any moveValue outside -3..3.
     */
    private static BaseColor emptyEntry = new BaseColor(240, 240, 240);

    private static Font catFont = new Font(Font.FontFamily.HELVETICA, 18,
            Font.BOLD, appBlueBGColor);

    private static Font subFont = new Font(Font.FontFamily.HELVETICA, 16, Font.BOLD, appBlueBGColor);

    private static Font redFont = new Font(Font.FontFamily.HELVETICA, 12,
            Font.NORMAL, BaseColor.RED);

    private static Font smallBold = new Font(Font.FontFamily.HELVETICA, 12,
            Font.BOLD);

    private static Font tblheaderFont = new Font(Font.FontFamily.HELVETICA, 12,
            Font.BOLD, appBlueBGColor);

    /**
     * White text, because grid cells are filled with the dark colours above; on the light grey
     * emptyEntry background it is barely visible.
     */
    private static Font tblcellFont = new Font(Font.FontFamily.HELVETICA, 10,
            Font.NORMAL, BaseColor.WHITE);

    private static Font timeCellFont = new Font(Font.FontFamily.HELVETICA, 12,
            Font.NORMAL, appBlueBGColor);

    private static Font legendFont = new Font(Font.FontFamily.HELVETICA, 10,
            Font.NORMAL, appBlueBGColor);

    /**
     * Side length in points of each legend square, used both for the template size and for the
     * filled rectangle inside it.
     */
    private static int legendSquare = 10;

    /**
     * Deletes the report for one week by rebuilding the same path that start writes to.
     */
    public static void deletePDFFILE(String firstdayOfWeek, Context activity) {
        File pathfile = activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);

        // The name must match start exactly, or the wrong file, or none, would be removed.
        pathfile = new File(pathfile,  "Bewegungsbogen" + firstdayOfWeek + ".pdf" ); // new file

        // The boolean result is ignored, so deleting a file that does not exist is silently a
        // no-op.
        pathfile.delete();
    }

    /**
     * Generates the PDF and returns its absolute path; the path is returned even when generation
     * throws, so the caller cannot tell from the result alone that the file is complete.
     */
    public static String start(String firstdayOfWeek, String lastDayOfWeek, String patientname, Context activity) {

        //create pdf path
        File pathfile = activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);

        pathfile = new File(pathfile,  "Bewegungsbogen" + firstdayOfWeek + ".pdf" ); // new file

        // These statics must be set before any generation step, because generateMoveEntyTbl and
        // createMoveTable read them rather than taking parameters.
        context = activity;
        patient = patientname;
        firstday = firstdayOfWeek;
        lastDay = lastDayOfWeek;

        // The try-with-resources block closes the file stream on exit even when an iText call
        // throws midway.
        try (FileOutputStream out = new FileOutputStream(pathfile)) {
            Document document = new Document();

            // The writer must be bound to the document before open(), so that opened content is
            // written to the stream.
            PdfWriter writer = PdfWriter.getInstance(document, out);
            document.open();
            addMetaData(document);
            // The order of these calls fixes the layout: the grid comes first, the legend flows
            // below it, and the footer is drawn last onto whichever page is current at that
            // moment.
            generateMoveEntyTbl(document);
            legende(document, writer);
            addFooter(writer);
            document.close();
            System.out.println("**** PDF DOCUMENT CLOSE");
        } catch (  Exception e) {
            System.out.println("**** PDF DOCUMENT Exception " + e.getLocalizedMessage());
            e.printStackTrace();
        }

        return pathfile.getAbsolutePath();
    }

    /**
     * Lays out nine legend entries as three rows of (square, label) pairs, matching the colours
     * that colorForEntry can return.
     */
    private static void legende(Document document, PdfWriter writer) throws DocumentException{
        Paragraph subCatPart = new Paragraph();
        // A paragraph holding a single blank line, which separates the legend from the grid above
        // it.
        addEmptyLine(subCatPart, 1);
        document.add(subCatPart);

        // Six columns hold three pairs per row, so the nine entries fill exactly three rows:
        // empty/sleep/normal, the three stiffness levels, and the three over-movement levels.
        PdfPTable table = new PdfPTable(6); // 6 columns.
        try {
            // Relative widths sum to 12, so each square column gets 1/12 of the table width and
            // each label column 3/12; setWidths throws only if the array length differs from the
            // column count.
            table.setWidths(new float[]{1, 3, 1, 3, 1, 3}); // widths are relative.
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        PdfContentByte cb = writer.getDirectContent();
        // Draws a filled legendSquare-by-legendSquare rectangle into a reusable template, which
        // Image.getInstance later wraps so it can sit inside a table cell.
        PdfTemplate legendEmptyTmplate = cb.createTemplate(legendSquare, legendSquare);
        legendEmptyTmplate.setColorFill(emptyEntry);
        legendEmptyTmplate.rectangle(0, 0, legendSquare, legendSquare);
        legendEmptyTmplate.fill();
        try {
            // Writes the finished template to the output immediately instead of holding it in
            // memory until the document closes.
            writer.releaseTemplate(legendEmptyTmplate );
        } catch (IOException e) {
            e.printStackTrace();
        }

        cb = writer.getDirectContent();
        PdfTemplate legendSleepTmplate = cb.createTemplate(legendSquare, legendSquare);
        legendSleepTmplate.setColorFill(sleepBlue);
        legendSleepTmplate.rectangle(0, 0, legendSquare, legendSquare);
        legendSleepTmplate.fill();
        try {
            writer.releaseTemplate(legendSleepTmplate );
        } catch (IOException e) {
            e.printStackTrace();
        }

        cb = writer.getDirectContent();
        PdfTemplate legendOkTmplate = cb.createTemplate(legendSquare, legendSquare);
        legendOkTmplate.setColorFill(okGreen);
        legendOkTmplate.rectangle(0, 0, legendSquare, legendSquare);
        legendOkTmplate.fill();
        try {
            writer.releaseTemplate(legendOkTmplate );
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 1 box empty --------------------------------------------
        // move value square cell

        Image legendEmptyImg = Image.getInstance(legendEmptyTmplate);
        // The -6 y-offset lowers the square inside its line; the first three entries use -6, while
        // the stiffness and over-movement entries use -3.
        Chunk iRed = new Chunk(legendEmptyImg, 0, -6);
        Phrase phraseRed = new Phrase(iRed);
        PdfPCell cellLegendEmptyRed = new PdfPCell(phraseRed);
        // Right alignment pushes the square against its label column, so each pair reads as one
        // unit.
        cellLegendEmptyRed.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cellLegendEmptyRed.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cellLegendEmptyRed.setPaddingBottom(5);
        cellLegendEmptyRed.setPaddingTop(5);
        // Borders are removed on every legend cell, so the legend shows as free-floating squares
        // and text.
        cellLegendEmptyRed.setBorder(Rectangle.NO_BORDER);
        table.addCell(cellLegendEmptyRed);

        // right cell  - title
        PdfPCell cellLegendEmptyLabel = new PdfPCell(new Phrase("kein Eintrag", legendFont));
        cellLegendEmptyLabel.setPaddingBottom(5);
        cellLegendEmptyLabel.setPaddingTop(5);
        cellLegendEmptyLabel.setBorder(Rectangle.NO_BORDER);
        table.addCell(cellLegendEmptyLabel);

        // 2 box sleep --------------------------------------------
        // move value square cell
        Image legendSleepImg = Image.getInstance(legendSleepTmplate);
        Chunk iSleep = new Chunk(legendSleepImg, 0, -6);
        Phrase phraseSleep = new Phrase(iSleep);
        PdfPCell cellLegendSleepRed = new PdfPCell(phraseSleep);
        cellLegendSleepRed.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cellLegendSleepRed.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cellLegendSleepRed.setPaddingBottom(5);
        cellLegendSleepRed.setPaddingTop(5);
        cellLegendSleepRed.setBorder(Rectangle.NO_BORDER);
        table.addCell(cellLegendSleepRed);

        // right cell  - title
        PdfPCell cellLegendSleepLabel = new PdfPCell(new Phrase("Schlaf", legendFont));
        cellLegendSleepLabel.setPaddingBottom(5);
        cellLegendSleepLabel.setPaddingTop(5);
        cellLegendSleepLabel.setBorder(Rectangle.NO_BORDER);
        table.addCell(cellLegendSleepLabel);

        // 3 box OK --------------------------------------------
        // move value square cell
        Image legendOkImg = Image.getInstance(legendOkTmplate);
        Chunk iGreen = new Chunk(legendOkImg, 0, -6);
        Phrase phraseGreen = new Phrase(iGreen);
        PdfPCell cellLegendOkGreen = new PdfPCell(phraseGreen);
        cellLegendOkGreen.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cellLegendOkGreen.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cellLegendOkGreen.setBorder(Rectangle.NO_BORDER);
        cellLegendOkGreen.setPaddingBottom(5);
        cellLegendOkGreen.setPaddingTop(5);
        table.addCell(cellLegendOkGreen);

        // right cell  - title
        PdfPCell cellLegendOkLabel = new PdfPCell(new Phrase("Beweglichkeit normal", legendFont));
        cellLegendOkLabel.setPaddingBottom(5);
        cellLegendOkLabel.setPaddingTop(5);
        cellLegendOkLabel.setBorder(Rectangle.NO_BORDER);
        table.addCell(cellLegendOkLabel);

        // 4
        // Steif red 1 --------------------------------------------
        cb = writer.getDirectContent();
        PdfTemplate legendSteifRed1Tmplate = cb.createTemplate(legendSquare, legendSquare);
        legendSteifRed1Tmplate.setColorFill(steifRed1);
        legendSteifRed1Tmplate.rectangle(0, 0, legendSquare, legendSquare);
        legendSteifRed1Tmplate.fill();
        try {
            writer.releaseTemplate(legendSteifRed1Tmplate );
        } catch (IOException e) {
            e.printStackTrace();
        }

        // move value square cell
        Image legendSteifRed1Img = Image.getInstance(legendSteifRed1Tmplate);
        // The same template-to-image-to-chunk pattern repeats for each entry; only the fill
        // colour, the y-offset and the label text change.
        Chunk iSteifRed1 = new Chunk(legendSteifRed1Img, 0, -3);
        Phrase phraseSteifRed1 = new Phrase(iSteifRed1);
        PdfPCell cellLegendSteifRed1Red = new PdfPCell(phraseSteifRed1);
        cellLegendSteifRed1Red.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cellLegendSteifRed1Red.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cellLegendSteifRed1Red.setBorder(Rectangle.NO_BORDER);
        cellLegendSteifRed1Red.setPaddingBottom(5);
        cellLegendSteifRed1Red.setPaddingTop(5);
        table.addCell(cellLegendSteifRed1Red);

        // right cell  - title
        PdfPCell cellLegendSteifRed1Label = new PdfPCell(new Phrase("steif, selbständige langsame Bewegung", legendFont));
        cellLegendSteifRed1Label.setPaddingBottom(5);
        cellLegendSteifRed1Label.setPaddingTop(5);
        cellLegendSteifRed1Label.setBorder(Rectangle.NO_BORDER);
        table.addCell(cellLegendSteifRed1Label);


        // 5
        // Steif red 2 --------------------------------------------
        cb = writer.getDirectContent();
        PdfTemplate legendSteifRed2Tmplate = cb.createTemplate(legendSquare, legendSquare);
        legendSteifRed2Tmplate.setColorFill(steifRed2);
        legendSteifRed2Tmplate.rectangle(0, 0, legendSquare, legendSquare);
        legendSteifRed2Tmplate.fill();
        try {
            writer.releaseTemplate(legendSteifRed2Tmplate );
        } catch (IOException e) {
            e.printStackTrace();
        }

        // move value square cell
        Image legendSteifRed2Img = Image.getInstance(legendSteifRed2Tmplate);
        Chunk iSteifRed2 = new Chunk(legendSteifRed2Img, 0, -3);
        Phrase phraseSteifRed2 = new Phrase(iSteifRed2);
        PdfPCell cellLegendSteifRed2Red = new PdfPCell(phraseSteifRed2);
        cellLegendSteifRed2Red.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cellLegendSteifRed2Red.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cellLegendSteifRed2Red.setBorder(Rectangle.NO_BORDER);
        cellLegendSteifRed2Red.setPaddingBottom(5);
        cellLegendSteifRed2Red.setPaddingTop(5);
        table.addCell(cellLegendSteifRed2Red);

        // right cell  - title
        PdfPCell cellLegendSteifRed2Label = new PdfPCell(new Phrase("deutliche Verlangsamung, benötigt Hilfe", legendFont));
        cellLegendSteifRed2Label.setPaddingBottom(5);
        cellLegendSteifRed2Label.setPaddingTop(5);
        cellLegendSteifRed2Label.setBorder(Rectangle.NO_BORDER);
        table.addCell(cellLegendSteifRed2Label);

        // 6
        // Steif red 3 --------------------------------------------
        cb = writer.getDirectContent();
        PdfTemplate legendSteifRed3Tmplate = cb.createTemplate(legendSquare, legendSquare);
        legendSteifRed3Tmplate.setColorFill(steifRed3);
        legendSteifRed3Tmplate.rectangle(0, 0, legendSquare, legendSquare);
        legendSteifRed3Tmplate.fill();
        try {
            writer.releaseTemplate(legendSteifRed3Tmplate );
        } catch (IOException e) {
            e.printStackTrace();
        }

        // move value square cell
        Image legendSteifRed3Img = Image.getInstance(legendSteifRed3Tmplate);
        Chunk iSteifRed3 = new Chunk(legendSteifRed3Img, 0, -3);
        Phrase phraseSteifRed3 = new Phrase(iSteifRed3);
        PdfPCell cellLegendSteifRed3Red = new PdfPCell(phraseSteifRed3);
        cellLegendSteifRed3Red.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cellLegendSteifRed3Red.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cellLegendSteifRed3Red.setBorder(Rectangle.NO_BORDER);
        cellLegendSteifRed3Red.setPaddingBottom(5);
        cellLegendSteifRed3Red.setPaddingTop(5);
        table.addCell(cellLegendSteifRed3Red);

        // right cell  - title
        PdfPCell cellLegendSteifRed3Label = new PdfPCell(new Phrase("keine Bewegung möglich", legendFont));
        cellLegendSteifRed3Label.setPaddingBottom(5);
        cellLegendSteifRed3Label.setPaddingTop(5);
        cellLegendSteifRed3Label.setBorder(Rectangle.NO_BORDER);
        table.addCell(cellLegendSteifRed3Label);

        // 7
        // Ueber Bewegt yellow 1 --------------------------------------------
        cb = writer.getDirectContent();
        PdfTemplate legendUeberYellow1Tmplate = cb.createTemplate(legendSquare, legendSquare);
        legendUeberYellow1Tmplate.setColorFill(ueberYellow1);
        legendUeberYellow1Tmplate.rectangle(0, 0, legendSquare, legendSquare);
        legendUeberYellow1Tmplate.fill();
        try {
            writer.releaseTemplate(legendUeberYellow1Tmplate );
        } catch (IOException e) {
            e.printStackTrace();
        }

        // move value square cell
        Image legendUeberYellow1Img = Image.getInstance(legendUeberYellow1Tmplate);
        Chunk iUeberYellow1 = new Chunk(legendUeberYellow1Img, 0, -3);
        Phrase phraseUeberYellow1 = new Phrase(iUeberYellow1);
        PdfPCell cellLegendUeberYellow1Red = new PdfPCell(phraseUeberYellow1);
        cellLegendUeberYellow1Red.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cellLegendUeberYellow1Red.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cellLegendUeberYellow1Red.setBorder(Rectangle.NO_BORDER);
        // Unlike the first six pairs, the three over-movement cells keep iText's default padding,
        // so the last row is tighter vertically.
        table.addCell(cellLegendUeberYellow1Red);

        // right cell  - title
        PdfPCell cellLegendUeberYellow1Label = new PdfPCell(new Phrase("geringe ungewollte Bewegungen", legendFont));
        cellLegendUeberYellow1Label.setBorder(Rectangle.NO_BORDER);
        table.addCell(cellLegendUeberYellow1Label);

    // 8
    // Ueber Bewegt yellow 2 --------------------------------------------
    cb = writer.getDirectContent();
    PdfTemplate legendUeberYellow2Tmplate = cb.createTemplate(legendSquare, legendSquare);
    legendUeberYellow2Tmplate.setColorFill(ueberYellow2);
    legendUeberYellow2Tmplate.rectangle(0, 0, legendSquare, legendSquare);
    legendUeberYellow2Tmplate.fill();
    try {
        writer.releaseTemplate(legendUeberYellow2Tmplate );
    } catch (IOException e) {
        e.printStackTrace();
    }

    // move value square cell
    Image legendUeberYellow2Img = Image.getInstance(legendUeberYellow2Tmplate);
    Chunk iUeberYellow2 = new Chunk(legendUeberYellow2Img, 0, -3);
    Phrase phraseUeberYellow2 = new Phrase(iUeberYellow2);
    PdfPCell cellLegendUeberYellow2Red = new PdfPCell(phraseUeberYellow2);
    cellLegendUeberYellow2Red.setHorizontalAlignment(Element.ALIGN_RIGHT);
    cellLegendUeberYellow2Red.setVerticalAlignment(Element.ALIGN_MIDDLE);
    cellLegendUeberYellow2Red.setBorder(Rectangle.NO_BORDER);
    table.addCell(cellLegendUeberYellow2Red);

    // right cell  - title
    PdfPCell cellLegendUeberYellow2Label = new PdfPCell(new Phrase("andauernde ungewollte Bewegungen", legendFont));
    cellLegendUeberYellow2Label.setBorder(Rectangle.NO_BORDER);
    table.addCell(cellLegendUeberYellow2Label);

    // 9
    // Ueber Bewegt yellow 3 --------------------------------------------
    cb = writer.getDirectContent();
    PdfTemplate legendUeberYellow3Tmplate = cb.createTemplate(legendSquare, legendSquare);
    legendUeberYellow3Tmplate.setColorFill(ueberYellow3);
    legendUeberYellow3Tmplate.rectangle(0, 0, legendSquare, legendSquare);
    legendUeberYellow3Tmplate.fill();
    try {
        writer.releaseTemplate(legendUeberYellow3Tmplate );
    } catch (IOException e) {
        e.printStackTrace();
    }

    // move value square cell
    Image legendUeberYellow3Img = Image.getInstance(legendUeberYellow3Tmplate);
    Chunk iUeberYellow3 = new Chunk(legendUeberYellow3Img, 0, -3);
    Phrase phraseUeberYellow3 = new Phrase(iUeberYellow3);
    PdfPCell cellLegendUeberYellow3Red = new PdfPCell(phraseUeberYellow3);
    cellLegendUeberYellow3Red.setHorizontalAlignment(Element.ALIGN_RIGHT);
    cellLegendUeberYellow3Red.setVerticalAlignment(Element.ALIGN_MIDDLE);
    cellLegendUeberYellow3Red.setBorder(Rectangle.NO_BORDER);
    table.addCell(cellLegendUeberYellow3Red);

    // right cell  - title
    PdfPCell cellLegendUeberYellow3Label = new PdfPCell(new Phrase("sehr starke überschießende Bewegungen", legendFont));
    cellLegendUeberYellow3Label.setBorder(Rectangle.NO_BORDER);
    table.addCell(cellLegendUeberYellow3Label);

    // The legend is added as a block after the grid, so it follows the grid in the document flow,
    // on a new page if the grid has filled the current one.
    document.add(table);
    }

    // iText allows to add metadata to the PDF
    private static void addMetaData(Document document) {
        // Sets the PDF information fields (title, subject, author, creator) that viewers show in
        // the document properties.
        document.addTitle("MoveApp Bewegungsbogen");
        document.addSubject("Using iText");
        document.addAuthor("MoveApp");
        document.addCreator("MoveApp");
    }

    /**
     * Builds the title block and the movement grid inside one Paragraph and adds it to the
     * document in a single call.
     */
    private static void generateMoveEntyTbl(Document document) {
        Paragraph preface = new Paragraph();
        // The title joins both week bounds, for example "Bewegungsprotokoll vom " + "01.01" + " -
        // " + "07.01" when those are the strings passed to start.
        preface.add(new Paragraph("Bewegungsprotokoll vom " + firstday  + " - " + lastDay , catFont));

        // The patient line is skipped for an empty name, so the blank line then follows the title
        // directly.
        if(patient.length() > 0) {
            preface.add(new Paragraph(patient, subFont));
        }
        // We add one empty line
        addEmptyLine(preface, 1);

        try {
            // The grid table is nested inside the preface paragraph, so it is laid out right after
            // the title lines when the paragraph is added.
            createMoveTable(preface);
            System.out.println("**** PDF DOCUMENT createMoveTable");
        } catch (BadElementException e) {
            System.out.println("**** PDF DOCUMENT createMoveTable BadElementException " + e.getLocalizedMessage());
            e.printStackTrace();
        }

        try {
            // Failures are printed and not rethrown, so start still goes on to the legend and
            // footer.
            document.add(preface);
            System.out.println("**** PDF DOCUMENT documentaddpreface ");
        } catch (DocumentException e) {
            System.out.println("**** PDF DOCUMENT documentaddpreface DocumentException " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Builds an 8-column table with one header row and 24 hour rows, each hour row holding a time
     * label and one coloured cell per weekday, and appends it to the given paragraph.
     */
    private static void createMoveTable(Paragraph subCatPart) throws BadElementException {
        PdfPTable table = new PdfPTable(8); // 8 columns.
        try {
            // Relative widths sum to 8.5, giving the time column about 17.6% of the width and each
            // day about 11.8%.
            table.setWidths(new float[]{1.5f, 1, 1, 1, 1, 1, 1, 1}); // widths are relative.
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        // empty cell left top
        PdfPCell cell = new PdfPCell(new Phrase(""));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(cell);

        // Mo
        cell = new PdfPCell(new Phrase("Mo", tblheaderFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(cell);

        // Di
        cell = new PdfPCell(new Phrase("Di", tblheaderFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(cell);

        // Mi
        cell = new PdfPCell(new Phrase("Mi", tblheaderFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(cell);

        // Do
        cell = new PdfPCell(new Phrase("Do", tblheaderFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(cell);

        // Fr
        cell = new PdfPCell(new Phrase("Fr", tblheaderFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(cell);

        // Sa
        cell = new PdfPCell(new Phrase("Sa", tblheaderFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(cell);

        // So
        cell = new PdfPCell(new Phrase("So", tblheaderFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(cell);

        // Marks the first row as a header, so iText repeats the weekday names at the top of each
        // page if the table splits.
        table.setHeaderRows(1);

        // row entries

        DBData dbData = null;

        try {
            // DBData reads the static context set in start; if the constructor throws IOException,
            // the stack trace is printed and dbData is left null.
            dbData = new DBData(context);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Each weekday is resolved from firstday through TimeUtils and then queried with 24; the
        // loop below reads indexes 0..23, so each returned list must hold at least 24 entries.
        ArrayList<MoveEntry> moveEntriesMO = dbData.getDayEntries(TimeUtils.getDayOfWeekForDateString( Calendar.MONDAY, firstday), 24);
        ArrayList<MoveEntry> moveEntriesDI = dbData.getDayEntries(TimeUtils.getDayOfWeekForDateString( Calendar.TUESDAY, firstday), 24);
        ArrayList<MoveEntry> moveEntriesMI = dbData.getDayEntries(TimeUtils.getDayOfWeekForDateString( Calendar.WEDNESDAY, firstday), 24);
        ArrayList<MoveEntry> moveEntriesDO = dbData.getDayEntries(TimeUtils.getDayOfWeekForDateString( Calendar.THURSDAY, firstday), 24);
        ArrayList<MoveEntry> moveEntriesFR = dbData.getDayEntries(TimeUtils.getDayOfWeekForDateString( Calendar.FRIDAY, firstday), 24);
        ArrayList<MoveEntry> moveEntriesSA = dbData.getDayEntries(TimeUtils.getDayOfWeekForDateString( Calendar.SATURDAY, firstday), 24);
        ArrayList<MoveEntry> moveEntriesSO = dbData.getDayEntries(TimeUtils.getDayOfWeekForDateString( Calendar.SUNDAY, firstday), 24);

        // Builds one row per hour, and each row must add exactly eight cells so that the next hour
        // starts in the time column.
        for (int i = 0; i < 24; i++) {
            // time cell
            cell = new PdfPCell(new Phrase( i + "-" + (i+1) +  " Uhr", timeCellFont));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell);

            // Mo
            cell = new PdfPCell(new Phrase(txtForEntry(moveEntriesMO.get(i)), tblcellFont));
            // The cell text comes from tremorValue and the background from the sleep, empty and
            // moveValue fields, so one cell shows two independent measures.
            cell.setBackgroundColor(colorForEntry(moveEntriesMO.get(i)));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell);

            // Di
            cell = new PdfPCell(new Phrase(txtForEntry(moveEntriesDI.get(i)), tblcellFont));
            cell.setBackgroundColor(colorForEntry(moveEntriesDI.get(i)));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell);

            // Mi
            cell = new PdfPCell(new Phrase(txtForEntry(moveEntriesMI.get(i)), tblcellFont));
            cell.setBackgroundColor(colorForEntry(moveEntriesMI.get(i)));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell);

            // Do
            cell = new PdfPCell(new Phrase(txtForEntry(moveEntriesDO.get(i)), tblcellFont));
            cell.setBackgroundColor(colorForEntry(moveEntriesDO.get(i)));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell);

            // Fr
            cell = new PdfPCell(new Phrase(txtForEntry(moveEntriesFR.get(i)), tblcellFont));
            cell.setBackgroundColor(colorForEntry(moveEntriesFR.get(i)));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell);

            // Sa
            cell = new PdfPCell(new Phrase(txtForEntry(moveEntriesSA.get(i)), tblcellFont));
            cell.setBackgroundColor(colorForEntry(moveEntriesSA.get(i)));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell);

            // So
            cell = new PdfPCell(new Phrase(txtForEntry(moveEntriesSO.get(i)), tblcellFont));
            cell.setBackgroundColor(colorForEntry(moveEntriesSO.get(i)));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell);
        }
        // Appends the finished grid to the caller's paragraph, which the caller then adds to the
        // document.
        subCatPart.add(table);
    }

    /**
     * Maps tremorValue to a cell label: 1 gives "leicht", 2 gives "stark", and every other value,
     * including 0, gives an empty cell text.
     */
    private static String txtForEntry(MoveEntry moveEntry) {
        String txtResult = "";
        if (moveEntry.tremorValue == 1) {
            txtResult ="leicht";
        } else if (moveEntry.tremorValue == 2) {
            txtResult ="stark";
        }
        return txtResult;
    }

    /**
     * Chooses a background colour by checking the fields in a fixed order, so earlier checks take
     * precedence over later ones.
     */
    private static BaseColor colorForEntry(MoveEntry moveEntry) {
        BaseColor returnColor = emptyEntry;

        // Sleep is checked first, so an entry with sleep == 1 is blue even if it is also marked
        // empty or has a moveValue.
        if (moveEntry.sleep == 1) {
            returnColor = sleepBlue;
        } else if (moveEntry.isEmpty) {
            returnColor = emptyEntry;
        } else if (moveEntry.moveValue == -3) {
            returnColor = steifRed3;
        } else if (moveEntry.moveValue == -2) {
            returnColor = steifRed2;
        } else if (moveEntry.moveValue == -1) {
            returnColor = steifRed1;
        } else if (moveEntry.moveValue == 0) {
            returnColor = okGreen;
        }  else if (moveEntry.moveValue == 1) {
            returnColor = ueberYellow1;
        } else if (moveEntry.moveValue == 2) {
            returnColor = ueberYellow2;
        } else if (moveEntry.moveValue == 3) {
            returnColor = ueberYellow3;
        }

        // Falls back to emptyEntry for any moveValue outside -3..3. For example, sleep 0, isEmpty
        // false and moveValue -2 give steifRed2 (204,0,0), while moveValue 5 gives grey.
        return returnColor;
    }

    /**
     * Adds number paragraphs, each containing one space, to create vertical spacing; a count of
     * zero or less adds nothing.
     */
    private static void addEmptyLine(Paragraph paragraph, int number) {
        for (int i = 0; i < number; i++) {
            paragraph.add(new Paragraph(" "));
        }
    }

    /**
     * Draws a one-cell footer, with a top rule and centred text, at an absolute position on the
     * current page, outside the normal document flow.
     */
    private static void addFooter(PdfWriter writer) {

        // Create and initialize the new table
        PdfPTable table = new PdfPTable(1);
        // The locked width of 527 points plus the 34-point x-offset used below leaves 34 points on
        // each side of a 595-point-wide A4 page (34 + 527 + 34 = 595).
        table.setTotalWidth(527);
        table.setLockedWidth(true);
        // The default-cell settings apply only to cells added from plain content; cellFooter is
        // added as a ready PdfPCell, so its own border settings are the ones that take effect.
        table.getDefaultCell().setFixedHeight(40);
        table.getDefaultCell().setBorder(Rectangle.TOP);
        table.getDefaultCell().setBorderWidth(1f);
        table.getDefaultCell().setBorderColor(appBlueBGColor);

        // A new font is built here instead of reusing a static one; it matches legendFont except
        // for its 12-point size.
        PdfPCell cellFooter = new PdfPCell(new Phrase("MoveApp", new Font(Font.FontFamily.HELVETICA, 12,Font.NORMAL, appBlueBGColor)));
        cellFooter.setHorizontalAlignment(Element.ALIGN_CENTER);
        cellFooter.setBorderWidth(1f);
        cellFooter.setBorderColor(appBlueBGColor);
        cellFooter.setBorder(Rectangle.TOP);
        table.addCell(cellFooter);

        // a PdfContentByte instance can be used to directly add content (text, images) to the document.
        PdfContentByte cb = writer.getDirectContent();

        // mark the footer as an artifact
        cb.beginMarkedContentSequence(PdfName.ARTIFACT);
        // Writes all rows (0 to -1 means to the end) with the table's top-left corner at x=34,
        // y=50 points from the page's bottom-left corner, so the footer sits near the bottom edge.
        table.writeSelectedRows(0, -1, 34, 50, cb);
        // end the marked content
        cb.endMarkedContentSequence();
    }

    /**
     * Builds a sample title page with placeholder text, the current system user name and the
     * current time, then starts a new page.
     */
    private static void addTitlePage(Document document)
            throws DocumentException {
        System.out.println("**** PDF DOCUMENT addTitlePage");
        Paragraph preface = new Paragraph();
        // We add one empty line
        addEmptyLine(preface, 1);
        // Lets write a big header
        preface.add(new Paragraph("Title of the document", catFont));

        addEmptyLine(preface, 1);
        // Will create: Report generated by: _name, _date
        preface.add(new Paragraph("Report generated by: " + System.getProperty("user.name") + ", " + new Date(), smallBold));
        // Three blank lines, and later eight, push the following paragraphs further down the title
        // page.
        addEmptyLine(preface, 3);
        preface.add(new Paragraph("This document describes something which is very important ", smallBold));

        addEmptyLine(preface, 8);

        preface.add(new Paragraph(
                "This document is a preliminary version and not subject to your license agreement or "
                        + "any other agreement with vogella.com ;-).", redFont));

        document.add(preface);
        // Start a new page
        document.newPage();
    }

    /**
     * Builds two sample chapters from fixed text; the first holds two sections with paragraphs, a
     * numbered list, spacing and a small table.
     */
    private static void addContent(Document document) throws DocumentException {
        System.out.println("**** PDF DOCUMENT addContent");
        Anchor anchor = new Anchor("First Chapter", catFont);
        // Naming the anchor makes it a named destination inside the PDF, so it can be jumped to by
        // name.
        anchor.setName("First Chapter");

        // Second parameter is the number of the chapter
        Chapter catPart = new Chapter(new Paragraph(anchor), 1);

        Paragraph subPara = new Paragraph("Subcategory 1", subFont);
        // addSection returns the new Section, and later additions go into whichever section
        // subCatPart currently refers to.
        Section subCatPart = catPart.addSection(subPara);
        subCatPart.add(new Paragraph("Hello"));

        subPara = new Paragraph("Subcategory 2", subFont);
        subCatPart = catPart.addSection(subPara);
        subCatPart.add(new Paragraph("Paragraph 1"));
        subCatPart.add(new Paragraph("Paragraph 2"));
        subCatPart.add(new Paragraph("Paragraph 3"));

        // add a list
        createList(subCatPart);
        // A paragraph of five blank lines separates the list from the table that follows.
        Paragraph paragraph = new Paragraph();
        addEmptyLine(paragraph, 5);
        subCatPart.add(paragraph);

        // add a table
        createTable(subCatPart);

        // now add all this to the document
        document.add(catPart);

        // Next section
        anchor = new Anchor("Second Chapter", catFont);
        anchor.setName("Second Chapter");

        // Second parameter is the number of the chapter
        catPart = new Chapter(new Paragraph(anchor), 1);

        subPara = new Paragraph("Subcategory", subFont);
        subCatPart = catPart.addSection(subPara);
        subCatPart.add(new Paragraph("This is a very important message"));

        // now add all this to the document
        document.add(catPart);

    }

    /**
     * Adds a three-item list to the section.
     */
    private static void createList(Section subCatPart) {
        // The arguments make the list numbered (true), not lettered (false), with a symbol indent
        // of 10 points.
        List list = new List(true, false, 10);
        list.add(new ListItem(" First Listpoint"));
        list.add(new ListItem("Second Listpoint"));
        list.add(new ListItem("Third Listpoint"));
        subCatPart.add(list);
    }

    /**
     * Builds a three-column sample table with a repeating header row and two rows of fixed values.
     */
    private static void createTable(Section subCatPart)
            throws BadElementException {
        PdfPTable table = new PdfPTable(3);

        PdfPCell c1 = new PdfPCell(new Phrase("Table Header 1"));
        c1.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase("Table Header 2"));
        c1.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase("Table Header 3"));
        c1.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(c1);
        // Only the first row, holding the three header cells, repeats on a page break.
        table.setHeaderRows(1);

        // Plain strings are added through the default cell and fill columns left to right, so
        // these six values form two complete rows.
        table.addCell("1.0");
        table.addCell("1.1");
        table.addCell("1.2");
        table.addCell("2.1");
        table.addCell("2.2");
        table.addCell("2.3");

        subCatPart.add(table);

    }

}
