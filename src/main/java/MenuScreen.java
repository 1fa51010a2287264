/*
 * Drives the game's menu, loading, question, stats and help screens as one static state machine.
 * open picks a screen by id, loads its images and builds the row texts for each page; paint
 * redraws only when redraw is set; handleInput moves the selection, switches pages and returns a
 * code that the caller acts on. Layout is cached in listHeight and maxRowWidth by updateLayout and
 * is rebuilt only when layoutDirty is set, so each page switch sets that flag. The sound setting
 * is kept in the record store "mnu": open reads it for screens 1 and 9, and close writes it for
 * screens 1, 9 and 10. close also drops the loaded images and texts so they can be collected.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class MenuScreen
{
    /**
     * Zero-based level shown on the loading screen as this value plus one; -1 hides both the level
     * line and the mode line.
     */
    public static byte loadingLevel;
    /**
     * Set by any change that needs a repaint. paint clears it first and returns at once when it is
     * false; paint sets it again while arrows or the blinking prompt need another frame.
     */
    public static boolean redraw = true;
    /**
     * Zero makes the loading screen show firstModeText; any other value shows secondModeText.
     */
    public static byte loadingMode;
    /**
     * When true, the next updateLayout recomputes listHeight and maxRowWidth from the current
     * page; open and every page change set it.
     */
    private static boolean layoutDirty = true;
    /**
     * Icon for the kills row of drawStats; drawStats reads this sprite and the three below without
     * null checks, so all four must be set before a stats screen paints.
     */
    public static Sprite killsSprite = null;

    public static Sprite itemsSprite = null;

    public static Sprite secretsSprite = null;

    public static Sprite timeSprite = null;

    // key sequence that toggles the cheat mode on the main page
    public static int cheatCode[] = {
        '3', '1', '7', '7', '3', '1'
    };
    /**
     * Position in cheatCode of the next expected key; it goes back to zero on a mismatch or after
     * a full match.
     */
    public static int cheatIndex = 0;

    /**
     * Start of the current 500 ms blink cycle of the press-key prompt; the prompt is hidden for
     * the first 250 ms of each cycle and drawn for the rest.
     */
    public static long lastBlinkTime = 0L;

    /**
     * Index of the first list row drawn; paint moves it so that selectedRow stays among the rows
     * that fit.
     */
    private static int scrollOffset = 0;
    /**
     * Extra pixels added to each row height: 2 on the menus, 3 on the stats screens, 4 on yes/no
     * pages.
     */
    private static int rowPadding = 0;
    /**
     * Height of all rows of the current page plus 4, computed by updateLayout; paint compares it
     * with the free area to choose between scrolling and centring.
     */
    private static int listHeight = 0;

    /**
     * Index of the highlighted row in menuItems[currentPage]; handleInput clamps it to the page.
     */
    public static int selectedRow;

    /**
     * Index into menuItems of the page shown. On screen 1, page 2 shows the help text, page 3 the
     * link question, page 4 the about box and page 5 the cheat status message.
     */
    public static int currentPage = 0;

    /**
     * Widest row text of the current page plus 8 pixels, recomputed together with listHeight.
     */
    private static int maxRowWidth = 0;

    /**
     * Scroll indicator; half its height is reserved at each end of a list that does not fit, and
     * only half of it is drawn at each end.
     */
    public static Image arrowImage = null;

    /**
     * Picture aligned to the bottom of the screen over a filled backdrop; its height sets the area
     * the list is laid out in.
     */
    public static Image backgroundImage = null;

    /**
     * Sheet of small border pieces; callers clip a 5-pixel window and shift the image vertically
     * to pick one piece.
     */
    public static Image borderImage = null;

    /**
     * Drawn above the about text, and only when it fits below the top of the screen.
     */
    public static Image logoImage = null;

    /**
     * Background of each menu row; its height, or the font height if larger, plus rowPadding gives
     * the row step.
     */
    public static Image rowImage = null;

    /**
     * Drawn centred at the top; when present, the list area starts below it and takes the rest of
     * the screen.
     */
    public static Image titleImage = null;

    /**
     * When false, the options row is left out of page 0, and handleInput shifts row indices by one
     * so that item numbers still match the full list.
     */
    public static boolean hasOptions = true;

    /**
     * Row height used by the last painted list; together with firstRowY and drawnRows it gives
     * where each drawn row lies.
     */
    public static int rowStep;

    /**
     * Time of the last accepted key; handleInput ignores any call within 50 ms of it.
     */
    private static long lastInputTime = 0L;

    /**
     * Number of rows drawn by the last paint, counted from scrollOffset.
     */
    public static int drawnRows;

    /**
     * Pixel shift set to 3 by a downward move; the lower arrow uses it for one frame and paint
     * then resets it to zero.
     */
    public static int scrollDownOffset;

    /**
     * Pixel shift set to 3 by an upward move; it raises the upper arrow for one frame and is then
     * reset.
     */
    public static int scrollUpOffset;

    /**
     * First help line shown; the scroll keys keep it between 0 and lines.size() minus
     * visibleLines.
     */
    private static int topIndex = 0;

    /**
     * Screen chosen by open; it selects what open loads, how paint lays out and which rules
     * handleInput applies. Id 100 paints nothing.
     */
    public static int screenId = 0;

    /**
     * Number of help lines that fit in the text box; loadHelp derives it from the box height and
     * the font height.
     */
    private static int visibleLines;

    /**
     * Fill of the loading bar in percent, from 0 to 100; addProgress adds to it and screen 11
     * forces it to 100.
     */
    private static int progress;

    /**
     * Height in pixels of the help scroll thumb; it is at least 1 once help text is loaded.
     */
    private static int thumbHeight = 12;

    /**
     * Distance of the thumb from the top of its track, proportional to topIndex.
     */
    public static int thumbOffset = 0;
    /**
     * Controller passed to open; addProgress and setLoadingInfo use it to push a frame to the
     * screen at once.
     */
    public static Controller canvas = null;

    /**
     * Source of the random choice of loading tip.
     */
    private static Random random = new Random();

    /**
     * Y coordinate of the first row drawn by the last paint.
     */
    public static int firstRowY;

    /**
     * Row texts by page. Some pages stay null because they draw no list or are filled later; page
     * 3 is built only when the link question is asked.
     */
    private static String menuItems[][] = null;

    /**
     * Heading of the question and stats screens, and the question text on page 3.
     */
    private static String caption = null;

    /**
     * Formatted time shown in the last row of the stats screens.
     */
    private static String timeText = null;

    /**
     * Wrapped text lines: the help text on page 2, or the tip on the loading screen.
     */
    private static Vector lines = null;


    /**
     * Saves the sound setting for screens 1, 9 and 10, then drops images, row texts and text lines
     * and asks for a garbage collection. The store holds one record: the first save adds it and
     * later saves overwrite record 1. Any store or stream error is swallowed, so the setting is
     * just not saved.
     */
    public static void close()
    {
        if(screenId == 1 || screenId == 9 || screenId == 10)
            try
            {
                RecordStore store = RecordStore.openRecordStore("mnu", true);
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                DataOutputStream dataOutput = new DataOutputStream(output);
                dataOutput.writeBoolean(Settings.soundEnabled);
                // The bytes can be taken before close because DataOutputStream writes each value
                // straight through to the byte array stream.
                byte data[] = output.toByteArray();
                dataOutput.close();
                if(store.getNumRecords() == 0)
                    store.addRecord(data, 0, data.length);
                else
                    store.setRecord(1, data, 0, data.length);
                store.closeRecordStore();
            }
            catch(Exception e) { }
        menuItems = null;
        backgroundImage = null;
        logoImage = null;
        rowImage = null;
        titleImage = null;
        borderImage = null;
        caption = null;
        lines = null;
        System.gc();
    }

    /**
     * Draws the current screen in one pass: the backdrop (about box, background picture or title),
     * then scroll arrows if the list is taller than the free area, then the screen's own header
     * (question, stats, cheat message or help box), then either the menu rows or the loading bar.
     * top and areaHeight track the free region left below what is already drawn, and each stage
     * narrows or moves them.
     */
    public static void paint(Graphics g)
    {
        if(!redraw)
            return;
        // Cleared before drawing so that a stage needing another frame, such as the arrows or the
        // blinking prompt, can set it again.
        redraw = false;
        if(screenId == 100)
            return;
        // Refreshes listHeight, which the scroll and centring decisions below compare with the
        // free area.
        updateLayout();
        int top = 0;
        int areaHeight = GameCanvas.screenHeight;
        int centerX = GameCanvas.screenWidth >> 1;
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        int arrowHalf = 0;
        if(arrowImage != null)
            arrowHalf = arrowImage.getHeight() >> 1;
        // About page: a framed box holding three text lines stacked upward from just above the
        // list, with the logo above them if there is room.
        if(screenId == 1 && currentPage == 4)
        {
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.setColor(Controller.backgroundColor);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            areaHeight = listHeight + 1;
            // Example with font height 10, listHeight 40 and screen height 160: areaHeight is 41,
            // textY is 160 - 41 - 20 - 4 = 95, boxHeight is 32 and boxY is 95 - 32 + 10 - 5 = 68.
            int textY = GameCanvas.screenHeight - areaHeight - TextRenderer.getFontHeight() - TextRenderer.getFontHeight() - 4;
            int boxHeight = TextRenderer.getFontHeight() + TextRenderer.getFontHeight() + TextRenderer.getFontHeight() + 2;
            int boxY = textY - boxHeight + TextRenderer.getFontHeight() - 5;
            g.setColor(0x642020);
            g.fillRect(2, boxY, GameCanvas.screenWidth - 4, boxHeight + 10);
            drawFrame(g, 2, boxY, GameCanvas.screenWidth - 4, boxHeight + 10);
            String credits[] = {
                "(C)2005 ACMEGAMES", "WWW.ACMEGAMES.EXAMPLE"
            };
            // If the first credit line is wider than the inside of the box, both lines are
            // replaced by two shorter ones.
            if(TextRenderer.getTextWidth(credits[0]) > GameCanvas.screenWidth - 8)
            {
                credits[0] = "(C) 2005";
                credits[1] = "ACMEGAMES";
            }
            TextRenderer.drawText(g, credits[0], centerX, textY, 1);
            // Lines are drawn bottom-up, so textY moves up by a font height after each one.
            textY -= TextRenderer.getFontHeight() + 1;
            TextRenderer.drawText(g, credits[1], centerX, textY, 1);
            textY -= TextRenderer.getFontHeight() + 1;
            TextRenderer.drawText(g, Controller.aboutText, centerX, textY, 1);
            textY -= TextRenderer.getFontHeight();
            // Anchor 0x21 (HCENTER | BOTTOM) puts the logo's bottom edge at textY, centred; it is
            // skipped when its top would lie above the screen.
            if(textY - logoImage.getHeight() > 0)
                g.drawImage(logoImage, GameCanvas.screenWidth >> 1, textY, 0x21);
            // The list is placed in the bottom listHeight + 1 pixels, under the box.
            top = GameCanvas.screenHeight - areaHeight;
        } else
        {
            // Fills the whole screen, then aligns the background picture to the bottom; the list
            // area becomes the picture's height.
            if(backgroundImage != null)
            {
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.setColor(0x2fa8e6);
                areaHeight = backgroundImage.getHeight();
                top = GameCanvas.screenHeight - areaHeight;
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                int imageX = GameCanvas.screenWidth - backgroundImage.getWidth();
                imageX >>= 1;
                g.drawImage(backgroundImage, imageX, top, 0x14);
            }
            // A title image overrides the area set above: the list may use everything below the
            // title.
            if(titleImage != null)
            {
                int imageX = GameCanvas.screenWidth - titleImage.getWidth();
                imageX >>= 1;
                top = titleImage.getHeight();
                areaHeight = GameCanvas.screenHeight - top;
                g.drawImage(titleImage, imageX, 0, 0x14);
            }
        }
        // set when the whole list fits, so it gets centered vertically
        boolean fitsScreen = false;
        // Scrolling case: half an arrow height is reserved at each end, and scrollOffset is moved
        // until selectedRow lies within the rows that fit. Example: areaHeight 100 and arrowHalf 4
        // leave 92; with row height 14 that is 6 rows, so selectedRow 8 with scrollOffset 0 gives
        // scrollOffset 3 and rows 3 to 8 visible.
        if(areaHeight < listHeight)
        {
            areaHeight -= arrowHalf + arrowHalf;
            int fontHeight = TextRenderer.getFontHeight();
            int rowImageHeight = 0;
            if(rowImage != null)
                rowImageHeight = rowImage.getHeight();
            int rowHeight = fontHeight < rowImageHeight ? rowImageHeight : fontHeight;
            rowHeight += rowPadding;
            if(selectedRow < scrollOffset)
                scrollOffset = selectedRow;
            int visibleRows = areaHeight / rowHeight;
            if(selectedRow >= scrollOffset + visibleRows)
            {
                scrollOffset = (selectedRow - visibleRows) + 1;
                scrollOffset = scrollOffset < 0 ? 0 : scrollOffset;
            }
            // The upper arrow shows when rows are hidden above; it is clipped to half its height
            // and raised by scrollUpOffset for one frame. redraw is set so the next frame draws it
            // at rest.
            if(scrollOffset > 0)
            {
                g.setClip(0, top - scrollUpOffset, GameCanvas.screenWidth, arrowHalf);
                int arrowWidth = arrowImage.getWidth();
                g.drawImage(arrowImage, GameCanvas.screenWidth - arrowWidth >> 1, top - scrollUpOffset, 0x14);
                scrollUpOffset = 0;
                redraw = true;
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            }
            // The lower arrow shows while rows remain below the visible ones; the clip keeps a
            // band of half the arrow's height starting arrowHalf below arrowY, which with no shift
            // is the lower half of the image.
            if(scrollOffset + visibleRows < menuItems[currentPage].length)
            {
                int arrowY = (top + areaHeight) - 6 + scrollDownOffset;
                // A 101x80 screen moves the lower arrow 4 pixels down.
                if(GameCanvas.screenWidth == 101 && GameCanvas.screenHeight == 80)
                    arrowY += 4;
                g.setClip(0, arrowY + arrowHalf, GameCanvas.screenWidth, arrowHalf);
                int arrowWidth = arrowImage.getWidth();
                g.drawImage(arrowImage, GameCanvas.screenWidth - arrowWidth >> 1, arrowY + scrollDownOffset, 0x14);
                scrollDownOffset = 0;
                redraw = true;
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            }
            // Rows start below the reserved upper half arrow.
            top += arrowHalf;
        } else
        {
            fitsScreen = true;
        }
        // Question screen: the caption goes one line below top; if it is too wide, it is split at
        // its first space into two lines, and the first line goes one line higher. The list then
        // moves to the bottom listHeight + 1 pixels.
        if(screenId == 5)
        {
            top += TextRenderer.getFontHeight();
            if(TextRenderer.getTextWidth(caption) > GameCanvas.screenWidth)
            {
                int space = caption.indexOf(' ');
                String parts[] = new String[2];
                parts[0] = caption.substring(0, space);
                parts[1] = caption.substring(space + 1);
                TextRenderer.drawText(g, parts[0], centerX, top - TextRenderer.getFontHeight(), 1);
                TextRenderer.drawText(g, parts[1], centerX, top, 1);
            } else
            {
                TextRenderer.drawText(g, caption, centerX, top, 1);
            }
            areaHeight = listHeight + 1;
            top = GameCanvas.screenHeight - areaHeight;
        } else
        if(screenId == 6)
        {
            // Stats screens 6, 7 and 8 differ only in which Score counters they pass; only screen
            // 6 shows the limits next to the counts.
            drawStats(g, top, Score.levelKills, Score.levelItems, Score.levelSecrets, true);
            areaHeight = listHeight + 1;
            top = GameCanvas.screenHeight - areaHeight;
        } else
        if(screenId == 7)
        {
            drawStats(g, top, Score.modeKills, Score.modeItems, Score.modeSecrets, false);
            areaHeight = listHeight + 1;
            top = GameCanvas.screenHeight - areaHeight;
        } else
        if(screenId == 8)
        {
            drawStats(g, top, Score.totalKills, Score.totalItems, Score.totalSecrets, false);
            areaHeight = listHeight + 1;
            top = GameCanvas.screenHeight - areaHeight;
        } else
        {
            // Cheat status page: a centred message replaces everything else, and paint returns
            // before any list is drawn.
            if(screenId == 1 && currentPage == 5)
            {
                String s = "CHEAT OFF";
                if(Controller.cheatEnabled)
                    s = "CHEAT ON";
                TextRenderer.drawText(g, s, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 65);
                return;
            }
            // Help box: a dark panel, a scroll track on the right, the thumb, a tiled frame, then
            // up to visibleLines lines from topIndex, one font height apart.
            if((screenId == 1 || screenId == 10) && currentPage == 2)
            {
                g.setColor(0x642020);
                g.fillRect(7, 7, GameCanvas.screenWidth - 19, GameCanvas.screenHeight - 32);
                g.setColor(0x648edc);
                g.fillRect(GameCanvas.screenWidth - 12, 7, 4, GameCanvas.screenHeight - 32);
                // The thumb is clamped so its top never passes the bottom of the track.
                int thumbY = 8 + thumbOffset;
                if(thumbY > GameCanvas.screenHeight - 31)
                    thumbY = GameCanvas.screenHeight - 31;
                g.setColor(0xfffbef);
                g.fillRect(GameCanvas.screenWidth - 12, thumbY, 4, thumbHeight);
                drawFrame(g, 5, 5, GameCanvas.screenWidth - 10, GameCanvas.screenHeight - 32);
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                int lastLine = (topIndex + (lines.size() < visibleLines ? lines.size() : visibleLines)) - 1;
                int lineY = 8;
                for(int index = topIndex; index <= lastLine; index++)
                {
                    TextRenderer.drawText(g, (String)lines.elementAt(index), 10, lineY, 20);
                    lineY += TextRenderer.getFontHeight();
                }

                // The list loop below then fits rows only within 20 pixels at the bottom, which
                // holds the single Back row of this page.
                areaHeight = 20;
                top = GameCanvas.screenHeight - 19;
            }
        }
        // Rows are drawn from scrollOffset downward while their running height stays within
        // areaHeight; when the whole list fits, it is centred vertically in the area.
        if(screenId == 1 || screenId == 10 || screenId == 5 || screenId == 6 || screenId == 7 || screenId == 8)
        {
            // Page 3 writes the question caption one line below top, then moves the yes/no rows to
            // the bottom.
            if(currentPage == 3 && caption != null)
            {
                int captionY = top + TextRenderer.getFontHeight();
                TextRenderer.drawText(g, caption, GameCanvas.screenWidth >> 1, captionY, 1 | 0x10);
                areaHeight = listHeight + 1;
                top = GameCanvas.screenHeight - areaHeight;
            }
            int imageHeight = rowImage.getHeight();
            int imageWidth = rowImage.getWidth();
            int rowX = GameCanvas.screenWidth - imageWidth;
            rowX >>= 1;
            int fontHeight = TextRenderer.getFontHeight();
            int rowHeight = fontHeight < imageHeight ? imageHeight : fontHeight;
            rowHeight += rowPadding;
            int listTop = top;
            // Centring example: areaHeight 100 and listHeight 60 move the list down by 20 pixels.
            if(fitsScreen)
                listTop += (areaHeight - listHeight) >> 1;
            int rowY = listTop + rowPadding;
            String items[] = menuItems[currentPage];
            int count = items.length;
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // Row geometry of this paint is kept in static fields for use outside paint.
            firstRowY = rowY;
            rowStep = rowHeight;
            drawnRows = 0;
            int index = scrollOffset;
            // used counts the height including the current row. Example: row height 14 and
            // areaHeight 50 allow 14, 28 and 42, then 56 stops the loop, so 3 rows are drawn.
            for(int used = rowHeight; index < count && used <= areaHeight; used += rowHeight)
            {
                g.drawImage(rowImage, rowX, rowY, 0x14);
                // The selection gets a border piece on each side of the row image, each taken from
                // a different vertical shift of the sheet, and its text is drawn one pixel above
                // and below as well, which thickens it.
                if(index == selectedRow)
                {
                    g.setClip(rowX - 5, rowY, 5, 10);
                    g.drawImage(borderImage, rowX - 5, rowY, 0x14);
                    g.setClip(rowX + imageWidth, rowY, 5, 10);
                    g.drawImage(borderImage, rowX + imageWidth, rowY - 10, 0x14);
                    TextRenderer.drawText(g, items[index], centerX, rowY - 1, 17);
                    TextRenderer.drawText(g, items[index], centerX, rowY + 1, 17);
                }
                TextRenderer.drawText(g, items[index], centerX, rowY, 17);
                drawnRows++;
                index++;
                rowY += rowHeight;
            }

        } else
        if(screenId == 2 || screenId == 11)
        {
            // Loading screens: wrapped tip lines at the top, then a bar near the bottom. Screen 11
            // shows a full bar with a blinking prompt; screen 2 shows the mode and level lines.
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            if(lines != null)
            {
                int lineY = 4;
                for(int index = 0; index < lines.size(); index++)
                {
                    TextRenderer.drawText(g, (String)lines.elementAt(index), 4, lineY, 0);
                    lineY += TextRenderer.getFontHeight();
                }

            }
            // The bar is one font height tall plus padding, so the prompt text fits inside it.
            int barHeight = TextRenderer.getFontHeight();
            if(screenId == 11)
                progress = 100;
            int adjust = 0;
            // On a 101x80 screen the bar fill and background are one pixel smaller in each
            // direction.
            if(GameCanvas.screenWidth == 101 && GameCanvas.screenHeight == 80)
                adjust = -1;
            int barWidth = GameCanvas.screenWidth - 26;
            // The bar widens to the prompt text width plus 4 when the default width is too narrow.
            if(barWidth < TextRenderer.getTextWidth(Controller.pressKeyText))
                barWidth = TextRenderer.getTextWidth(Controller.pressKeyText) + 4;
            g.setColor(0x4e89);
            g.fillRect(GameCanvas.screenWidth - barWidth >> 1, GameCanvas.screenHeight - 19, barWidth + adjust, barHeight + 6 + adjust);
            // The fill spans the inner width scaled by percent. Example: barWidth 150 and progress
            // 40 give 148 * 40 / 100 = 59 pixels.
            int filled = (barWidth - 2) * progress;
            filled /= 100;
            g.setColor(0xffc600);
            g.fillRect((GameCanvas.screenWidth - barWidth >> 1) + 1, GameCanvas.screenHeight - 18, filled + adjust, barHeight + 4 + adjust);
            g.setColor(0xffc600);
            g.drawRect((GameCanvas.screenWidth - barWidth >> 1) - 1, GameCanvas.screenHeight - 20, barWidth + 1, barHeight + 7);
            if(screenId == 11)
            {
                redraw = true;
                // The cycle restarts every 500 ms; the prompt is drawn only once more than 250 ms
                // of the cycle have passed. Since redraw stays set, paint runs every frame to keep
                // the blink going.
                if(System.currentTimeMillis() - lastBlinkTime > 500L)
                    lastBlinkTime = System.currentTimeMillis();
                if(System.currentTimeMillis() - lastBlinkTime > 250L)
                    TextRenderer.drawText(g, Controller.pressKeyText, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight -  16, 1 | 0x10);
            } else
            if(loadingLevel != -1)
            {
                // The level line shows loadingLevel + 1, so a stored 0 reads as level 1; the mode
                // name is centred just above the bar and the level line inside the bar area.
                String levelLine = (new StringBuffer()).append(Controller.levelNumberText).append(loadingLevel + 1).toString();
                int modeX = TextRenderer.getTextWidth(loadingMode != 0 ? Controller.secondModeText : Controller.firstModeText);
                modeX = GameCanvas.screenWidth - modeX;
                modeX >>= 1;
                TextRenderer.drawText(g, loadingMode != 0 ? Controller.secondModeText : Controller.firstModeText, modeX, (GameCanvas.screenHeight - 20) - barHeight, 0);
                int levelX = TextRenderer.getTextWidth(levelLine);
                levelX = GameCanvas.screenWidth - levelX;
                levelX >>= 1;
                TextRenderer.drawText(g, levelLine, levelX, GameCanvas.screenHeight - 16, 0);
            }
        }
    }

    // tiles the border image around the given rectangle
    public static void drawFrame(Graphics g, int x, int y, int width, int height)
    {
        // The left column of frame tiles starts 2 pixels left of x and the right column width
        // pixels after that; bottom is the row of the lower edge tiles.
        int left = x - 2;
        int right = left + width;
        int top = y + 2;
        int bottom = top + height - 3;
        int halfWidth = (width >> 1) + 1;
        int frameBottom = y + height;
        int topTileY = y - 18 - 5;
        // Top and bottom edges are tiled from both ends toward the middle in 5-pixel steps, each
        // tile clipped to 5x5 and picked from the sheet by a vertical shift. Going past half the
        // width from each side makes them meet: width 40 gives halfWidth 21 and offsets 0, 5, 10,
        // 15 and 20, so 5 tiles per side.
        for(int offset = 0; offset < halfWidth; offset += 5)
        {
            g.setClip(left + offset + 5, y - 3, 5, 5);
            g.drawImage(borderImage, left + offset + 5, topTileY, 0x14);
            g.setClip(left + offset + 5, bottom, 5, 5);
            g.drawImage(borderImage, left + offset + 5, bottom - 20, 0x14);
            g.setClip(right - offset - 5, y - 3, 5, 5);
            g.drawImage(borderImage, right - offset - 5, topTileY, 0x14);
            g.setClip(right - offset - 5, bottom, 5, 5);
            g.drawImage(borderImage, right - offset - 5, bottom - 20, 0x14);
        }

        int halfHeight = (height >> 1) + 1;
        // Side columns are tiled the same way from top and bottom toward the middle; the bound is
        // inclusive, so one more step can overlap in the centre.
        for(int offset = 0; offset <= halfHeight; offset += 5)
        {
            g.setClip(left, top + offset, 5, 5);
            g.drawImage(borderImage, left, (top + offset) - 25, 0x14);
            g.setClip(right, top + offset, 5, 5);
            g.drawImage(borderImage, right, (top + offset) - 25, 0x14);
            g.setClip(left, bottom - offset - 5, 5, 5);
            g.drawImage(borderImage, left, (bottom - offset) - 30, 0x14);
            g.setClip(right, bottom - offset - 5, 5, 5);
            g.drawImage(borderImage, right, (bottom - offset) - 30, 0x14);
        }

        // Corner pieces are drawn last, so they cover the ends of the edge tiles.
        g.setClip(left, top - 5, 5, 5);
        g.drawImage(borderImage, left, top - 5, 0x14);
        g.setClip(right, top - 5, 5, 5);
        g.drawImage(borderImage, right, top - 5 - 10, 0x14);
        g.setClip(left, bottom, 5, 5);
        g.drawImage(borderImage, left, bottom - 5, 0x14);
        g.setClip(right, bottom, 5, 5);
        g.drawImage(borderImage, right, bottom - 5 - 10, 0x14);
        // Restores the full-screen clip, which later drawing relies on.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Clears the area above top, writes the caption, then draws icon rows for kills, items and, on
     * screens taller than 80 pixels, secrets and time. Each text is centred vertically on its icon
     * by half the height difference: a 16-pixel icon with a 10-pixel font gives an offset of 3.
     * With showLimits, counts show as value / maximum from Limits.
     */
    public static void drawStats(Graphics g, int top, int kills, int items, int secrets, boolean showLimits)
    {
        int centerX = GameCanvas.screenWidth >> 1;
        g.setColor(0x2fa8e6);
        g.fillRect(0, 0, GameCanvas.screenWidth, top);
        int rowY = 3;
        TextRenderer.drawText(g, caption, centerX, rowY, 1);
        int captionHeight = TextRenderer.getFontHeight() + TextRenderer.getFontHeight();
        rowY += captionHeight;
        int rowGap = 3;
        // Below 128 pixels, the caption takes one line of space instead of two and rows sit 1
        // pixel apart instead of 3.
        if(GameCanvas.screenHeight < 128)
        {
            rowGap = 1;
            rowY -= TextRenderer.getFontHeight();
        }

        int killsOffset = killsSprite.getHeight();
        killsOffset -= TextRenderer.getFontHeight();
        killsOffset >>= 1;
        // Icons are centred on a quarter of the screen width, and texts start 20 pixels to the
        // right of that point.
        int iconX = GameCanvas.screenWidth >> 2;
        int textX = iconX + 20;
        killsSprite.draw(g, iconX - (killsSprite.getWidth() >> 1), rowY);
        // The clip is reset after each sprite draw so the text is not clipped to the icon.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if(showLimits)
            TextRenderer.drawText(g, (new StringBuffer()).append(Integer.toString(kills)).append(" / ").append(Limits.maxKills).toString(), textX, rowY + killsOffset, 0);
        else
            TextRenderer.drawText(g, Integer.toString(kills), textX, rowY + killsOffset, 0);
        rowY += killsSprite.getHeight();
        rowY += rowGap;
        int itemsOffset = itemsSprite.getHeight();
        itemsOffset -= TextRenderer.getFontHeight();
        itemsOffset >>= 1;
        itemsSprite.draw(g, iconX - (itemsSprite.getWidth() >> 1), rowY);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if(showLimits)
            TextRenderer.drawText(g, (new StringBuffer()).append(Integer.toString(items)).append(" / ").append(Limits.maxItems).toString(), textX, rowY + itemsOffset, 0);
        else
            TextRenderer.drawText(g, Integer.toString(items), textX, rowY + itemsOffset, 0);
        rowY += itemsSprite.getHeight();
        rowY += rowGap;
        if(GameCanvas.screenHeight > 80)
        {
            int secretsOffset = secretsSprite.getHeight();
            secretsOffset -= TextRenderer.getFontHeight();
            secretsOffset >>= 1;
            secretsSprite.draw(g, iconX - (secretsSprite.getWidth() >> 1), rowY);
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            if(showLimits)
                TextRenderer.drawText(g, (new StringBuffer()).append(Integer.toString(secrets)).append(" / ").append(Limits.maxSecrets).toString(), textX, rowY + secretsOffset, 0);
            else
                TextRenderer.drawText(g, Integer.toString(secrets), textX, rowY + secretsOffset, 0);
            rowY += secretsSprite.getHeight();
            rowY += rowGap;
            int timeOffset = timeSprite.getHeight();
            timeOffset -= TextRenderer.getFontHeight();
            timeOffset >>= 1;
            timeSprite.draw(g, iconX - (timeSprite.getWidth() >> 1), rowY);
            TextRenderer.drawText(g, timeText, textX, rowY + timeOffset, 0);
        }
    }

    /**
     * Resets selection, scrolling and layout, then loads images and builds the pages for the given
     * screen id. Screens 1 and 9 first read the saved sound setting so the sound row shows it. Ids
     * with no branch here, such as 10 and 11, keep whatever images and rows are still loaded.
     */
    public static void open(Controller controller, int id)
    {
        redraw = true;
        canvas = controller;
        screenId = id;
        currentPage = 0;
        selectedRow = 0;
        lastInputTime = System.currentTimeMillis();
        layoutDirty = true;
        maxRowWidth = 0;
        listHeight = 0;
        rowPadding = 2;
        scrollOffset = 0;
        if(screenId == 1 || screenId == 9)
        {
            try
            {
                RecordStore store = RecordStore.openRecordStore("mnu", true);
                // With no record, soundEnabled keeps its current value.
                if(store.getNumRecords() != 0)
                {
                    byte record[] = store.getRecord(1);
                    ByteArrayInputStream input = new ByteArrayInputStream(record);
                    DataInputStream dataInput = new DataInputStream(input);
                    Settings.soundEnabled = dataInput.readBoolean();
                    dataInput.close();
                }
                store.closeRecordStore();
            }
            catch(Exception e) { }
            rowPadding = 2;
            borderImage = Controller.loadImage("/res/brd");
            rowImage = Controller.loadImage("/res/meElement");
            if(screenId == 1)
            {
                arrowImage = Controller.loadImage("/res/arrow");
                menuItems = new String[5][];
                // Row count of page 0: 6 entries, one fewer without options, one more when
                // wapUrlText is not the literal "WAP_URL". With both, 7 rows: continue, start,
                // options, help, about, link, exit.
                int j = 6;
                if(!hasOptions)
                    j--;
                if(!Controller.wapUrlText.equals("WAP_URL"))
                    j++;
                menuItems[0] = new String[j];
                menuItems[0][0] = Controller.continueText;
                menuItems[0][1] = Controller.startText;
                // j restarts at 2 to fill the optional rows in order, so exit lands in the last
                // slot whichever rows are present.
                j = 2;
                if(hasOptions)
                    menuItems[0][j++] = Controller.optionsText;
                menuItems[0][j++] = Controller.helpText;
                menuItems[0][j++] = Controller.aboutText;
                if(!Controller.wapUrlText.equals("WAP_URL"))
                    menuItems[0][j++] = Controller.wapMenuText;
                menuItems[0][j] = Controller.exitText;
                menuItems[1] = new String[2];
                menuItems[1][0] = Settings.soundEnabled ? Controller.soundOnText : Controller.soundOffText;
                menuItems[1][1] = Controller.backText;
                menuItems[2] = new String[1];
                menuItems[2][0] = Controller.backText;
                // Pages 2 and 4 hold only the back row under the help and about content; page 3 is
                // built when the link question is asked.
                menuItems[4] = new String[1];
                menuItems[4][0] = Controller.backText;
                // Collects garbage and pauses 100 ms before loading the large pictures.
                System.gc();
                try
                {
                    Thread.sleep(100L);
                }
                catch(InterruptedException e) { }
                logoImage = Controller.loadImage("/logo");
                backgroundImage = Controller.loadImage("/res/me");
                titleImage = Controller.loadImage("/res/title");
            }
            // Screen 9 has a shorter page 0 (continue, options if present, help, exit), with no
            // start, about or link rows.
            if(screenId == 9)
            {
                menuItems = new String[3][];
                int k = 4;
                if(!hasOptions)
                    k--;
                menuItems[0] = new String[k];
                menuItems[0][0] = Controller.continueText;
                k = 1;
                if(hasOptions)
                    menuItems[0][k++] = Controller.optionsText;
                menuItems[0][k++] = Controller.helpText;
                menuItems[0][k] = Controller.exitText;
                menuItems[1] = new String[2];
                menuItems[1][0] = Settings.soundEnabled ? Controller.soundOnText : Controller.soundOffText;
                menuItems[1][1] = Controller.backText;
                menuItems[2] = new String[1];
                menuItems[2][0] = Controller.backText;
            }
        } else
        if(screenId == 0)
        {
            System.gc();
            try
            {
                Thread.sleep(100L);
            }
            catch(InterruptedException e) { }
            backgroundImage = Controller.loadImage("/res/fs");
            titleImage = Controller.loadImage("/res/title");
        } else
        if(screenId == 2)
        {
            System.gc();
            try
            {
                Thread.sleep(100L);
            }
            catch(InterruptedException e) { }
            // The bar starts empty; addProgress fills it during loading.
            progress = 0;
            backgroundImage = Controller.loadImage("/res/fs");
        } else
        if(screenId == 5)
        {
            System.gc();
            try
            {
                Thread.sleep(100L);
            }
            catch(InterruptedException e) { }
            // Yes/no question with taller rows and the try-again caption.
            rowPadding = 4;
            menuItems = new String[1][];
            menuItems[0] = new String[2];
            menuItems[0][0] = Controller.yesText;
            menuItems[0][1] = Controller.noText;
            caption = Controller.tryText;
            backgroundImage = Controller.loadImage("/res/me");
            titleImage = Controller.loadImage("/res/title");
            borderImage = Controller.loadImage("/res/brd");
            rowImage = Controller.loadImage("/res/meElement");
        } else
        if(screenId == 6)
        {
            System.gc();
            try
            {
                Thread.sleep(100L);
            }
            catch(InterruptedException e) { }
            // Time and counters come from the level totals in Score.
            timeText = formatTime(Score.levelTime);
            rowPadding = 3;
            menuItems = new String[1][];
            menuItems[0] = new String[2];
            menuItems[0][0] = Controller.continueText;
            menuItems[0][1] = Controller.menuText;
            // When the full heading is wider than the screen, the completion word is dropped.
            caption = (new StringBuffer()).append(Controller.levelText).append(" ").append(Score.levelNumber).append(" ").append(Controller.levelCompleteText).toString();
            if(TextRenderer.getTextWidth(caption) > GameCanvas.screenWidth)
                caption = (new StringBuffer()).append(Controller.levelText).append(" ").append(Score.levelNumber).toString();
            backgroundImage = Controller.loadImage("/res/me");
            borderImage = Controller.loadImage("/res/brd");
            rowImage = Controller.loadImage("/res/meElement");
        } else
        if(screenId == 7)
        {
            System.gc();
            try
            {
                Thread.sleep(100L);
            }
            catch(InterruptedException e) { }
            timeText = formatTime(Score.modeTime);
            rowPadding = 3;
            menuItems = new String[1][];
            menuItems[0] = new String[2];
            menuItems[0][0] = Controller.continueText;
            menuItems[0][1] = Controller.menuText;
            // Mode 0 puts secondModeText in the heading and any other mode puts firstModeText.
            if(Score.mode == 0)
                caption = (new StringBuffer()).append(Controller.secondModeText).append(" ").append(Controller.modeCompleteText).toString();
            else
                caption = (new StringBuffer()).append(Controller.firstModeText).append(" ").append(Controller.modeCompleteText).toString();
            backgroundImage = Controller.loadImage("/res/me");
            borderImage = Controller.loadImage("/res/brd");
            rowImage = Controller.loadImage("/res/meElement");
        } else
        if(screenId == 8)
        {
            System.gc();
            try
            {
                Thread.sleep(100L);
            }
            catch(InterruptedException e) { }
            timeText = formatTime(Score.totalTime);
            rowPadding = 3;
            menuItems = new String[1][];
            menuItems[0] = new String[1];
            menuItems[0][0] = Controller.doneText;
            caption = Controller.gameEndText;
            backgroundImage = Controller.loadImage("/res/me");
            borderImage = Controller.loadImage("/res/brd");
            rowImage = Controller.loadImage("/res/meElement");
        }
    }

    /**
     * Reads each UTF string of help.dat, wraps it to the help box width (screen width minus 23)
     * and appends the lines. The read loop ends only through the exception at the end of the
     * stream, so the scroll metrics are computed in the catch block.
     */
    public static void loadHelp()
    {
        lines = new Vector();
        DataInputStream in = new DataInputStream(Sprite.resourceClass.getResourceAsStream("/help.dat"));
        String text = "";
        int width = GameCanvas.screenWidth;
        width -= 23;
        // Text area height: the screen minus 8 pixels of top margin and 26 at the bottom for the
        // Back row.
        int areaHeight = GameCanvas.screenHeight - (8 + 26);
        try
        {
            // reads until the end of the stream ends the loop with an exception
            do
            {

                text = in.readUTF();
                Vector wrapped = wrapText(text, width);
                for(int index = 0; index < wrapped.size(); index++)
                    lines.addElement(wrapped.elementAt(index));

            } while(true);
        }
        catch(Exception e)
        {
            // Example: areaHeight 126 with font height 10 gives 12 visible lines; 48 lines then
            // give a thumb of 126 * 12 / 48 = 31 pixels.
            visibleLines = areaHeight / TextRenderer.getFontHeight();
            if(lines.size() != 0)
            {
                thumbHeight = (areaHeight * visibleLines) / lines.size();
                if(thumbHeight == 0)
                    thumbHeight = 1;
            }
            thumbOffset = ((areaHeight - thumbHeight) * topIndex) / lines.size();
        }
    }

    /**
     * Turns a set of key bits into a result code: 0 within 50 ms of the last accepted key, 8 on
     * the help page while only scroll keys are held, 1 when the menu changed internally, 2 when
     * nothing was chosen, and 3 to 7 for choices the caller acts on.
     */
    public static int handleInput(int keys)
    {
        long now = System.currentTimeMillis();
        if(now - lastInputTime <= 50L)
            return 0;
        // Help page: while neither bit 0x10 nor 0x8000 is set, bit 0x80 scrolls down and bit 2
        // scrolls up, and the thumb follows. This path does not update lastInputTime.
        if(currentPage == 2 && (keys & 0x8010) == 0)
        {
            int scrollRange = GameCanvas.screenHeight - 32;
            if((keys & 0x80) != 0)
            {
                if(topIndex + visibleLines < lines.size())
                    topIndex++;
                // Thumb example: a track of 128 pixels, topIndex 6 and 48 lines give an offset of
                // 16.
                thumbOffset = (scrollRange * topIndex) / lines.size();
                redraw = true;
            }
            if((keys & 2) != 0)
            {
                topIndex--;
                if(topIndex < 0)
                    topIndex = 0;
                thumbOffset = (scrollRange * topIndex) / lines.size();
                redraw = true;
            }
            return 8;
        }
        if(currentPage == 0)
        {
            // On page 0 each typed key is matched against cheatCode: a match is consumed, a wrong
            // key restarts the sequence, and the last key toggles Controller.cheatEnabled and
            // shows page 5.
            if(KeyState.lastKey != 0)
                if(cheatCode[cheatIndex] == KeyState.lastKey)
                {
                    KeyState.lastKey = 0;
                    cheatIndex++;
                    if(cheatIndex == cheatCode.length)
                    {
                        cheatIndex = 0;
                        Controller.cheatEnabled = !Controller.cheatEnabled;
                        redraw = true;
                        currentPage = 5;
                        lastInputTime = now;
                        return 1;
                    }
                } else
                {
                    cheatIndex = 0;
                }
        } else
        if(currentPage == 5)
        {
            // Page 5 returns to page 0 on a confirm bit; every other key is swallowed.
            if((keys & 0x10) != 0 || (keys & 0x8000) != 0)
            {
                redraw = true;
                currentPage = 0;
            }
            return 1;
        }
        // Bit 0x80 moves the selection down and bit 2 moves it up, clamped to the page; the arrow
        // shift makes the arrow in that direction move for one frame.
        if((keys & 0x80) != 0)
        {
            selectedRow++;
            if(selectedRow >= menuItems[currentPage].length)
                selectedRow = menuItems[currentPage].length - 1;
            lastInputTime = now;
            scrollDownOffset = 3;
            redraw = true;
        }
        if((keys & 2) != 0)
        {
            selectedRow--;
            if(selectedRow < 0)
                selectedRow = 0;
            lastInputTime = now;
            scrollUpOffset = 3;
            redraw = true;
        }
        // Confirm: screens 10 and 1 act on the current page; screens 5 to 8 return 6 for the first
        // row and 7 for any other.
        if((keys & 0x10) != 0 || (keys & 0x8000) != 0)
        {
            redraw = true;
            lastInputTime = now;
            // Page 0 of screen 10 has no start row, so its item numbers are one lower than on
            // screen 1; without options, item is raised by one so numbering matches the full list.
            if(screenId == 10)
            {
                if(currentPage == 0)
                {
                    if(selectedRow == 0)
                        return 4;
                    int item = selectedRow;
                    if(!hasOptions)
                        item++;
                    if(item == 1)
                    {
                        if(hasOptions)
                        {
                            currentPage = 1;
                            selectedRow = 0;
                            scrollOffset = 0;
                            layoutDirty = true;
                            return 1;
                        }
                    } else
                    if(item == 2)
                    {
                        loadHelp();
                        scrollOffset = 0;
                        currentPage = 2;
                        selectedRow = 0;
                        layoutDirty = true;
                        return 1;
                    }
                    // The last row returns 5.
                    if(selectedRow == menuItems[currentPage].length - 1)
                        return 5;
                } else
                if(currentPage == 1)
                {
                    switch(selectedRow)
                    {
                    case 0:
                        Settings.soundEnabled = !Settings.soundEnabled;
                        menuItems[1][0] = Settings.soundEnabled ? Controller.soundOnText : Controller.soundOffText;
                        return 1;

                    case 1:
                        currentPage = 0;
                        // Going back puts the selection on the options row, index 1.
                        selectedRow = 1;
                        layoutDirty = true;
                        return 1;
                    }
                } else
                if(currentPage == 2)
                {
                    currentPage = 0;
                    // The selection returns to the help row: index 2, or 1 without options.
                    selectedRow = 2;
                    if(!hasOptions)
                        selectedRow--;
                    scrollOffset = 0;
                    layoutDirty = true;
                    return 1;
                }
            } else
            if(screenId == 1)
            {
                // Page 0 of screen 1: row 0 returns 4, row 1 returns 3, options, help and about
                // switch pages, and the last row returns 5.
                if(currentPage == 0)
                {
                    if(selectedRow == 0)
                        return 4;
                    if(selectedRow == 1)
                        return 3;
                    int item = selectedRow;
                    if(!hasOptions)
                        item++;
                    if(item == 2)
                    {
                        if(hasOptions)
                        {
                            currentPage = 1;
                            selectedRow = 0;
                            scrollOffset = 0;
                            layoutDirty = true;
                            return 1;
                        }
                    } else
                    if(item == 3)
                    {
                        loadHelp();
                        scrollOffset = 0;
                        currentPage = 2;
                        selectedRow = 0;
                        layoutDirty = true;
                        return 1;
                    }
                    if(item == 4)
                    {
                        currentPage = 4;
                        selectedRow = 0;
                        scrollOffset = 0;
                        layoutDirty = true;
                        return 1;
                    }
                    // The link row is second to last when present; choosing it builds page 3 with
                    // yes/no rows, the question caption and taller rows.
                    if(!Controller.wapUrlText.equals("WAP_URL") && selectedRow == menuItems[currentPage].length - 2)
                    {
                        rowPadding = 4;
                        caption = Controller.wapOpenText;
                        menuItems[3] = new String[2];
                        menuItems[3][0] = Controller.yesText;
                        menuItems[3][1] = Controller.noText;
                        currentPage = 3;
                        scrollOffset = 0;
                        selectedRow = 0;
                        layoutDirty = true;
                        return 1;
                    }
                    if(selectedRow == menuItems[currentPage].length - 1)
                        return 5;
                } else
                if(currentPage == 1)
                {
                    switch(selectedRow)
                    {
                    case 0:
                        Settings.soundEnabled = !Settings.soundEnabled;
                        menuItems[1][0] = Settings.soundEnabled ? Controller.soundOnText : Controller.soundOffText;
                        // Turning sound on starts sound 3 right away, so the change is heard;
                        // turning it off stops any playing sound.
                        if(Settings.soundEnabled)
                            Controller.playSound(3, -1);
                        else
                            Controller.stopSound();
                        return 1;

                    case 1:
                        currentPage = 0;
                        // Back from options selects the options row, index 2.
                        selectedRow = 2;
                        layoutDirty = true;
                        return 1;
                    }
                } else
                if(currentPage == 2)
                {
                    currentPage = 0;
                    // Back from help selects the help row, index 3 or 2 without options, and
                    // starts sound 3.
                    selectedRow = 3;
                    if(!hasOptions)
                        selectedRow--;
                    scrollOffset = 0;
                    layoutDirty = true;
                    Controller.playSound(3, -1);
                    return 1;
                } else
                if(currentPage == 4)
                {
                    currentPage = 0;
                    // Back from about selects the about row, index 4 or 3 without options.
                    selectedRow = 4;
                    if(!hasOptions)
                        selectedRow--;
                    scrollOffset = 0;
                    layoutDirty = true;
                    return 1;
                } else
                if(currentPage == 3)
                {
                    // Yes tries to open the link and returns 5 if that succeeds. No, or a failed
                    // open, returns to page 0 with normal padding and the link row selected.
                    switch(selectedRow)
                    {
                    case 0:
                        if(openWapUrl())
                            return 5;
                        break;

                    case 1:
                        break;

                    default:
                        return 2;
                    }
                    rowPadding = 2;
                    currentPage = 0;
                    selectedRow = menuItems[currentPage].length - 2;
                    layoutDirty = true;
                    return 1;
                }
            } else
            if(screenId == 6 || screenId == 7 || screenId == 8 || screenId == 5)
                return selectedRow != 0 ? 7 : 6;
        }
        return 2;
    }

    /**
     * Adds to the loading bar, capped at 100 (95 plus 10 gives 100), and pushes a frame right
     * away, so canvas must already be set by open.
     */
    public static void addProgress(int amount)
    {
        redraw = true;
        progress += amount;
        if(progress > 100)
            progress = 100;
        canvas.flushScreen();
    }

    /**
     * For list screens, and only when layoutDirty is set, recomputes listHeight as the row count
     * times the row height plus 4, and maxRowWidth as the widest text plus 8. Example: 7 rows with
     * font height 10, image height 12 and padding 2 give 7 * 14 + 4 = 102. Other screens get zero
     * for both.
     */
    private static void updateLayout()
    {
        if(screenId == 1 || screenId == 10 || screenId == 5 || screenId == 6 || screenId == 7 || screenId == 8)
        {
            if(layoutDirty)
            {
                listHeight = 0;
                maxRowWidth = 0;
                String items[] = menuItems[currentPage];
                int rowHeight = TextRenderer.getFontHeight();
                int imageHeight = rowImage.getHeight();
                rowHeight = rowHeight < imageHeight ? imageHeight : rowHeight;
                rowHeight += rowPadding;
                int count = items.length;
                for(int i = 0; i < count; i++)
                {
                    listHeight += rowHeight;
                    int width = TextRenderer.getTextWidth(items[i]);
                    if(maxRowWidth < width)
                        maxRowWidth = width;
                }

                listHeight += 4;
                maxRowWidth += 8;
                layoutDirty = false;
            }
        } else
        {
            listHeight = 0;
            maxRowWidth = 0;
        }
    }

    /**
     * Stores mode and level for the loading screen and fills lines with one tip from tps.dat,
     * wrapped to the screen width minus 6, then pushes a frame if a controller is set.
     */
    public static void setLoadingInfo(byte mode, byte level)
    {
        loadingMode = mode;
        loadingLevel = level;
        lines = new Vector();
        DataInputStream in = new DataInputStream(Sprite.resourceClass.getResourceAsStream("/tps.dat"));
        String tip = "";
        int width = GameCanvas.screenWidth;
        width -= 6;
        // Each read string replaces tip; reading goes on while random.nextInt() is at most 127. If
        // the stream ends first, the catch block wraps the last tip read instead.
        try
        {
            // picks a random tip from the file
            do
                tip = in.readUTF();
            while(random.nextInt() <= 127);
            Vector wrapped = wrapText(tip, width);
            for(int index = 0; index < wrapped.size(); index++)
                lines.addElement(wrapped.elementAt(index));

        }
        catch(Exception e)
        {
            System.out.println((new StringBuffer()).append("Exception SetLoadingInfo e: ").append(e).toString());
            Vector wrapped = wrapText(tip, width);
            for(int index = 0; index < wrapped.size(); index++)
                lines.addElement(wrapped.elementAt(index));

        }
        // canvas is still null if no screen has been opened yet.
        if(canvas != null)
            canvas.flushScreen();
    }

    /**
     * Greedy word wrap on single spaces: each word joins the current line while the measured width
     * stays within maxWidth; otherwise the line is emitted and the word starts a new one. Example:
     * maxWidth 40, with a first word of 20 and the next two measuring 15 and 18 including their
     * leading space: 20 and 35 fit, 53 does not, so two words make the first line and the third
     * starts the next.
     */
    public static Vector wrapText(String text, int maxWidth)
    {
        Vector wrapped = new Vector();
        String line = "";
        boolean lastWord = false;
        int start = 0;
        int lineWidth = 0;
        int newWidth = 0;
        while(!lastWord)
        {
            int end = text.indexOf(' ', start);
            // No further space means this word runs to the end of the text and is the last one.
            if(end == -1)
            {
                end = text.length();
                lastWord = true;
            }
            String word = text.substring(start, end);
            // The first word of a line is measured without a leading space.
            if(lineWidth == 0)
                newWidth = lineWidth + TextRenderer.getTextWidth(word);
            else
                newWidth = lineWidth + TextRenderer.getTextWidth((new StringBuffer()).append(" ").append(word).toString());
            if(newWidth <= maxWidth)
            {
                if(lineWidth == 0)
                    line = (new StringBuffer()).append(line).append(word).toString();
                else
                    line = (new StringBuffer()).append(line).append(" ").append(word).toString();
                lineWidth = newWidth;
                if(lastWord)
                    wrapped.addElement(line);
            } else
            {
                wrapped.addElement(line);
                // A word wider than maxWidth is cut near its middle: the new line takes the text
                // up to one character past the midpoint, and scanning resumes after it, so the
                // rest is handled as a further word.
                if(TextRenderer.getTextWidth(word) > maxWidth)
                {
                    end = start + ((end - start) >> 1);
                    word = text.substring(start, end + 1);
                    lastWord = false;
                }
                line = word;
                lineWidth = TextRenderer.getTextWidth(line);
                if(lastWord)
                    wrapped.addElement(line);
            }
            // Skips the space, or the cut point, before the next word.
            start = end + 1;
        }
        return wrapped;
    }

    /**
     * Scales time by 60 / 1000 to whole seconds and prints them as HH:MM:SS, zero-padding each
     * part below 10. Example: 90000 becomes 5400 seconds, which is 1 hour 30 minutes, so
     * "01:30:00". Inputs above Integer.MAX_VALUE / 60 overflow in the first step.
     */
    public static String formatTime(int time)
    {
        time *= 60;
        time /= 1000;
        int hours = time / 3600;
        time -= hours * 3600;
        int minutes = time / 60;
        time -= minutes * 60;
        int seconds = time;
        String text = "";
        if(hours <= 9)
            text = (new StringBuffer()).append(text).append("0").append(hours).append(":").toString();
        else
            text = (new StringBuffer()).append(text).append(Integer.toString(hours)).append(":").toString();
        if(minutes <= 9)
            text = (new StringBuffer()).append(text).append("0").append(minutes).append(":").toString();
        else
            text = (new StringBuffer()).append(text).append(Integer.toString(minutes)).append(":").toString();
        if(seconds <= 9)
            text = (new StringBuffer()).append(text).append("0").append(seconds).toString();
        else
            text = (new StringBuffer()).append(text).append(Integer.toString(seconds)).toString();
        return text;
    }

    /**
     * Returns false without trying when wapUrlText is the literal "WAP_URL"; otherwise returns
     * what GameCanvas.openUrl reports, or false if it throws.
     */
    public static final boolean openWapUrl()
    {
        boolean opened = false;
        if(Controller.wapUrlText.equals("WAP_URL"))
            return opened;
        try
        {
            opened = GameCanvas.openUrl(Controller.wapUrlText);
        }
        catch(Exception e) { }
        return opened;
    }

}
