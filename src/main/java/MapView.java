/*
 * Loads one map level from little-endian binary resources and keeps what is needed to show it:
 * tile layers, a collision grid, entity tracks and triggers, exits, items, messages and per-slot
 * sprite animation tables. It also provides drawing helpers for tiles, sprites, dialogs, labels
 * and digits. loadMap opens "sce/lv<id>.sce" and calls loadHeader, which reads sizes, image names,
 * layers and collision, then passes the entity records to loadScripts. loadScripts routes each
 * record by type and afterwards loads one "anj/" sprite file per new sprite type. Tracks in
 * scripts point into the sprite tables through actionSet and actionSlot, which selectAction and
 * advanceAction move and which getHitBox, getOtherBox and drawSprite read. showDialog blocks in a
 * repaint loop that handleKey and paintState drive while state is 2 or 3.
 */
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapView {
    /**
     * Owning canvas; it supplies the game-action mapping, repaint calls, the panel colour and the
     * dialog border and cursor images.
     */
    public GameCanvas canvas = null;
    /**
     * Shared by every instance and replaced by each constructor call; randomInt draws from it.
     */
    public static Random random;
    public ImageCache imageCache;
    public Music music;
    /**
     * Result of the last handleKey. Up, left, right and down give 2, 4, 6 and 8, and fire gives 5.
     * Raw codes -7 and -6 give 3 and 10, and the '0' and '7' keys give 13 and 14. It is 0
     * otherwise, or after a dialog has consumed the press.
     */
    public int keyAction;
    
    // Text
    public Font font = null;
    /**
     * Cached once in the constructor; drawChoices spaces its entries by this value plus 2.
     */
    public int fontHeight = 0;
    
    // Map
    public Item[] items;
    /**
     * Filled by loadMessage at Message.index, only for indexes 0 to 3.
     */
    public Message[] messages;
    /**
     * One past the highest message index loaded so far; a load never lowers it.
     */
    public int messageCount;
    public int jumpTarget;
    /**
     * Filled in record order at groupCount, which loadMap resets to 0 before each load.
     */
    public Group[] groups;
    /**
     * Text lines of the map being loaded. loadMap sets it just before loadHeader and clears it
     * afterwards, so loaders can resolve string properties by byte index only during a load.
     */
    public String[] stringTable;
    /**
     * Copy of the map's dialogue lines in a 50-slot array, indexed by the choice bytes in
     * drawChoiceBox; null when the map has no lines.
     */
    public String[] names;
    public String mapName;
    /**
     * Indexed by Trigger.id, so ids from the file must fall inside its length.
     */
    public Trigger[] triggers;
    /**
     * Per trigger id. A non-negative entry overrides the loaded trigger's group; a negative one
     * has group + 1 added to it by loadTrigger.
     */
    public byte[] triggerFlags;
    /**
     * Trigger ids in load order; only the first triggerCount entries are valid. loadScripts gives
     * it 30 slots.
     */
    public int[] triggerOrder;
    public int triggerCount;
    /**
     * Ten rows of {side, x, y}, one per exit flag, written by loadExit.
     */
    public int[][] exits;
    /**
     * 0 when idle. States 2 and 3 make handleKey page the dialog and paintState draw it, and
     * showDialog spins while state equals the value it set.
     */
    public int state;
    /**
     * Dialog rectangle in pixels, set by setDialog; drawDialog lays text out from it.
     */
    public int boxX = 0;
    public int boxY = 0;
    public int boxWidth = 0;
    public int boxHeight = 0;
    /**
     * Character offset just past the last line drawDialog drew; handleKey uses it to page on.
     */
    public int textPos = 0;
    public String dialogText = null;
    public boolean dialogOpen;
    /**
     * Opening step from 0 to 5. The band drawDialog paints is boxHeight / 5 tall per step, so step
     * 5 shows about the full box.
     */
    public int dialogAnim = 0;
    /**
     * Set nonzero by handleKey once all text is shown; showDialog then counts dialogAnim down to
     * close the dialog.
     */
    public int dialogClosing = 0;
    /**
     * -1 hides the cursor; any other value picks an 18-pixel-wide frame of the cursor image.
     */
    public int pageIndex = -1;
    public int pendingCount;
    public byte currentMap;
    /**
     * Top-left of the view in map pixels, used by drawTiles.
     */
    public int cameraX;
    public int cameraY;
    /**
     * Base-2 logarithms of tileWidth and tileHeight, set by loadMap so tile maths can shift
     * instead of divide.
     */
    public int tileShiftX;
    public int tileShiftY;
    /**
     * Map size in tiles; loadHeader reads it in pixels and divides by the tile size.
     */
    public int mapCols;
    public int mapRows;
    /**
     * Indexed [layer][column][row]; layerCols and layerRows hold each layer's own size.
     */
    public short[][][] tileMap;
    public int[] layerCols;
    public int[] layerRows;
    /**
     * Indexed [column][row]; clipMove treats a value of 1 as blocked.
     */
    public byte[][] collision;
    public int tileWidth;
    public int tileHeight;
    public int imageCount;
    /**
     * Names from the last header that replaced them; they stay as they were when needsReload is
     * false.
     */
    public String[] imageNames;
    /**
     * Picked by bits 12 to 15 of a tile value in drawTiles.
     */
    public Image[] images;
    /**
     * Cleared when the new map's first image name equals the old one, so loadMap keeps the images
     * already loaded.
     */
    public boolean needsReload = true;
    public int[] palette;
    private InputStream resourceStream = null;
    public int scriptCount;
    /**
     * Entity tracks. Slot 0 is the player's ScriptTrack. When a player is carried into a new map,
     * slot 1 is a plain Track of type 1 using sprite set 1.
     */
    public Track[] scripts;
    public int groupCount;
    /**
     * Maps a sprite slot to its index in tileSets and tileSetNames; loadTileSet assigns these in
     * load order.
     */
    public int[] tileSetIds;
    public Image[] tileSets;
    public int tileSetCount;
    public String[] tileSetNames;
    // Sprite sets
    private int[][] pieceSrcX;
    /**
     * With pieceSrcX, pieceW and pieceH: per sprite slot, the source rectangle of each piece
     * inside the slot's image, stored as corner plus width and height.
     */
    private int[][] pieceSrcY;
    private int[][] pieceW;
    private int[][] pieceH;
    /**
     * Per slot and frame, the offset added to every piece position when the frame is drawn.
     */
    private short[][] frameX;
    private short[][] frameY;
    /**
     * Per slot and frame, a second box relative to the track position, returned by getOtherBox.
     */
    private int[][] otherX;
    private int[][] otherY;
    private int[][] otherW;
    private int[][] otherH;
    /**
     * Per slot and frame, the box getHitBox returns relative to the track position.
     */
    private int[][] partX;
    private int[][] partY;
    private int[][] partW;
    private int[][] partH;
    /**
     * Per slot and frame, how many pieces the frame draws; partPieces names each piece and pieceX
     * and pieceY place it.
     */
    private int[][] partCount;
    private short[][][] partPieces;
    private short[][][] pieceX;
    private short[][][] pieceY;
    /**
     * Per slot, the number of actions. The arrays below hold each action's index in
     * GameData.actionNames, its length in steps and the frame shown at each step.
     */
    private int[] actionCount;
    private int[][] actionIds;
    private int[][] actionFrames;
    private short[][][] actionSeq;

    /**
     * Creates the shared font and random source and the ten exit rows loadExit writes into; no map
     * exists until loadMap runs.
     */
    public MapView(GameCanvas canvas) {
        this.canvas = canvas;
        imageCache = new ImageCache();
        random = new Random();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        fontHeight = font.getHeight();
        state = 0;
        exits = new int[10][3];
    }

    /**
     * Turns a key press into keyAction, then lets an open dialog consume it. Raw codes are checked
     * after the game action, so they win: a key whose code is -6 yields 10 even if the device also
     * maps it to a game action.
     */
    public void handleKey(int keyCode) {
        keyAction = 0;
        switch (canvas.getGameAction(keyCode)) {
            case GameCanvas.UP:
                keyAction = 2;
                break;
            case GameCanvas.LEFT:
                keyAction = 4;
                break;
            case GameCanvas.RIGHT:
                keyAction = 6;
                break;
            case GameCanvas.DOWN:
                keyAction = 8;
                break;
            case GameCanvas.FIRE:
                keyAction = 5;
                break;
            default:
                break;
        }
        switch (keyCode) {
            case -7:
                keyAction = 3;
                break;
            case -6:
                keyAction = 10;
                break;
            case '0':
                keyAction = 13;
                break;
            case '7':
                keyAction = 14;
                break;
        }
        switch (state) {
            case 2:
            case 3:
                // Fire or action 10 with text present pages the dialog. At the end of the text it
                // starts closing; otherwise it drops the shown part so the next drawDialog starts
                // at the rest. Example: 120 characters with 50 drawn gives textPos 50 and keeps
                // the last 70 characters.
                if ((keyAction == 5 || keyAction == 10) && dialogText != null) {
                    if (textPos >= dialogText.length()) {
                        dialogClosing = 1;
                    } else {
                        dialogText = dialogText.substring(textPos, dialogText.length());
                    }
                }
                // The press is consumed in dialog states, so keyAction stays 0 for whatever reads
                // it next.
                keyAction = 0;
                break;
        }
    }

    /**
     * Only states 2 and 3 draw anything, namely the dialog.
     */
    public void paintState(Graphics g) {
        switch (state) {
            case 2:
            case 3:
                drawDialog(g);
                break;
        }
    }

    /**
     * The text centres on the label. The panel reaches 5 pixels past each side, and fillRect
     * leaves the clip on it.
     */
    public void drawLabel(Graphics g, String text, int x, int y, int w, int h, int color) {
        fillRect(g, canvas.panelColor, x - 5, y - 5, w + 10, h + 10);
        g.setFont(font);
        g.setColor(color);
        g.drawString(text, x + (w >> 1), y + 2, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * choices index names, the current map's lines. Entry i sits spacing * i to the right and
     * lineHeight * i down, and unselected entries draw in green.
     */
    public void drawChoiceBox(Graphics g, byte[] choices, byte selected, int x, int y, int w, int h, int unused, int color1, int color2, int spacing, int lineHeight) {
        // fillRect leaves the clip on the panel, so any entry spilling past it is cut off.
        fillRect(g, canvas.panelColor, x - 5, y - 5, w + 10, h + 10);
        g.setFont(font);
        for (int i = 0; i < choices.length; i++) {
            if (i == selected) {
                // The selected entry is outlined in color2 and filled in color1, because
                // drawOutlinedText takes them in the opposite order.
                drawOutlinedText(g, names[choices[i]], x + (w >> 1) + spacing * i, y + 2 + lineHeight * i, color2, color1, Graphics.HCENTER | Graphics.TOP);
            } else {
                g.setColor(0x00FF00);
                g.drawString(names[choices[i]], x + (w >> 1) + spacing * i, y + 2 + lineHeight * i, Graphics.HCENTER | Graphics.TOP);
            }
        }
    }

    /**
     * Stacks the entries vertically. Width is the first entry's text width plus 4; height is 4
     * plus fontHeight + 2 per entry. With fontHeight 16 and three entries the height is 58.
     */
    public void drawChoices(Graphics g, byte[] choices, byte selected, int x, int y, int unused, int color1, int color2) {
        drawChoiceBox(g, choices, selected, x, y,
                font.stringWidth(names[choices[0]]) + 4,
                4 + (fontHeight + 2) * choices.length,
                unused, color1, color2, 0, fontHeight + 2);
    }

    /**
     * Draws up to lineCount lines of dialogText, word-wrapped into the box, and records in textPos
     * how far it got. lineCount = (boxHeight - 8) / (fontHeight + 4). For a box built by
     * showTextBox with 3 lines and fontHeight 16, that is (68 - 8) / 20 = 3.
     */
    public void drawDialog(Graphics g) {
        if (dialogText == null) {
            return;
        }
        int lineCount = (boxHeight - 8) / (font.getHeight() + 4);
        int textX = boxX + 5;
        int textY = boxY + 5;
        // Resets the clip to the whole screen, since earlier drawing may have left a smaller one.
        g.setClip(0, 0, GameData.SPRITEWID, GameData.SPRITHEI);
        // While open, a dark band centred on the box grows per dialogAnim step, and the border
        // images ride its edges. The clip is then limited to the band, so text appears only where
        // it has been revealed. With boxHeight 68, each step raises the top by 6 and adds 13 to
        // the height.
        if (dialogOpen) {
            g.setColor(0x000543);
            g.fillRect(0,
                    (boxY - (canvas.borderBottom.getHeight() >> 1) + (boxHeight >> 1)) - (boxHeight / 10) * dialogAnim,
                    GameData.SPRITEWID, (boxHeight / 5) * dialogAnim);
            g.drawImage(canvas.borderTop, 0,
                    (boxY - canvas.borderTop.getHeight()) + 2 - (canvas.borderBottom.getHeight() >> 1) + (boxHeight >> 1) - (boxHeight / 10) * dialogAnim,
                    0);
            g.drawImage(canvas.borderBottom, 0,
                    (boxY - (canvas.borderBottom.getHeight() >> 1)) + boxHeight - (boxHeight >> 1) + (boxHeight / 10) * dialogAnim,
                    0);
            g.setClip(0,
                    (boxY - (canvas.borderBottom.getHeight() >> 1) + (boxHeight >> 1)) - (boxHeight / 10) * dialogAnim,
                    GameData.SPRITEWID, (boxHeight / 5) * dialogAnim);
        }
        g.setColor(255, 255, 255);
        int offset = 0;
        for (int lineIdx = 0; lineIdx < lineCount; lineIdx++) {
            // Available width is boxWidth - textX. When the text runs out, charCount is 0 and the
            // remaining lines draw empty strings.
            int charCount = measureLine(dialogText, offset, boxWidth - textX);
            g.drawString(dialogText.substring(offset, offset + charCount), textX, textY, 0);
            offset += charCount;
            textY += font.getHeight() + 4;
        }
        textPos = offset;
        // clipRect intersects the band clip with an 18 by 19 window at x 5, vertically centred in
        // the box. Shifting the image left by 18 per pageIndex shows that frame of a horizontal
        // strip.
        if (pageIndex >= 0 && dialogOpen) {
            g.clipRect(5, boxY + (boxHeight - canvas.cursorImage.getHeight() >> 1), 18, 19);
            g.drawImage(canvas.cursorImage,
                    5 - (pageIndex * 18),
                    boxY + (boxHeight - canvas.cursorImage.getHeight() >> 1),
                    0);
        }
    }

    /**
     * Counts how many characters from start fit in maxWidth, adding whole letter runs from
     * charLength so words are not split. A run that brings the width to maxWidth or more is left
     * out. Example: maxWidth 40 with runs "Hi" 12, " " 4 and "there" 30 wide. Totals 12 and 16 fit
     * and 46 does not, so it returns 3. It returns 0 when start is at the end or the first run
     * alone is too wide.
     */
    public int measureLine(String s, int start, int maxWidth) {
        int width = 0;
        int i = 0;
        while (start + i < s.length()) {
            int len = charLength(s, start + i);
            width += font.substringWidth(s, start + i, len);
            if (width < maxWidth) {
                i += len;
                continue;
            } else {
                break;
            }
        }
        return i;
    }

    // Length of the run of letters starting at start, or 1 for any other character
    public int charLength(String s, int start) {
        // start must be below s.length(), as measureLine ensures. Letters are found by comparing
        // one-character strings with "A" and "z", so the punctuation characters between Z and a
        // also join a run.
        int i = start;
        while (true) {
            String ch = s.substring(i, i + 1);
            if (ch.compareTo("A") >= 0 && ch.compareTo("z") <= 0) {
                i++;
                if (i < s.length()) {
                    continue;
                }
            }
            return i > start ? i - start : 1;
        }
    }

    /**
     * Blocks the caller until the dialog closes. Each pass does one repaint and serviceRepaints;
     * dialogAnim rises to 5, then counts down once handleKey sets dialogClosing. Key events must
     * reach handleKey while this loops. pendingState should be 2 or 3, since only those states
     * page, close and draw the dialog. canvas.busy is 0 during the loop and 1 after it.
     */
    public void showDialog(String text, int x, int y, int w, int h, int pendingState) {
        canvas.resetKeys();
        canvas.busy = 0;
        setDialog(text, x, y, w, h, true);
        state = pendingState;
        while (state == pendingState) {
            if (dialogClosing == 0) {
                if (dialogAnim < 5) {
                    dialogAnim++;
                }
            } else if (dialogAnim >= 0) {
                dialogAnim--;
                if (dialogAnim < 0) {
                    dialogText = null;
                    // Closing a state-3 dialog also resets the canvas menu fields to fixed values.
                    if (state == 3) {
                        GameCanvas.menuFlags = 4192;
                        canvas.menuState = 0;
                        canvas.menuCursor = 3;
                    }
                    state = 0;
                }
            }
            canvas.repaint();
            canvas.serviceRepaints();
        }
        // Keys are cleared again so the press that closed the dialog is not seen afterwards.
        canvas.resetKeys();
        canvas.busy = 1;
    }

    /**
     * Only style 1 shows a box; any other style returns at once. The result is always 0, and the
     * cursor is hidden.
     */
    public int showTextBox(String text, int lines, int style, int pendingState) {
        pageIndex = -1;
        switch (style) {
            case 1:
                // Box at x 11, 154 wide and (fontHeight + 4) * lines + 8 tall. The y expression is
                // (screen height - that height + 16) >> 1, which puts the box 8 pixels below
                // vertical centre. With fontHeight 16 and 3 lines the box is 68 tall.
                showDialog(text, 11,
                        GameData.SPRITHEI - (font.getHeight() + 4) * lines + 8 >> 1,
                        154,
                        ((font.getHeight() + 4) * lines) + 8,
                        pendingState);
                break;
        }
        return 0;
    }

    /**
     * Only style 2 shows a box; pageIndex selects its cursor frame.
     */
    public void showTextBoxAt(String text, int pageIndex, int lines, int style, int pendingState) {
        this.pageIndex = pageIndex;
        switch (style) {
            case 2:
                // Box at x 30, as wide as the screen, with its bottom 16 pixels above the bottom
                // of the screen: y = screen height - box height - 16.
                showDialog(text, 30,
                        GameData.SPRITHEI - ((font.getHeight() + 4) * lines) - 8 - 16,
                        GameData.SPRITEWID,
                        ((font.getHeight() + 4) * lines) + 8,
                        pendingState);
                break;
        }
    }

    /**
     * Restarts the open animation. With open false, drawDialog skips the band and the clip and
     * shows the text at once.
     */
    public void setDialog(String text, int x, int y, int w, int h, boolean open) {
        dialogText = text;
        boxX = x;
        boxY = y;
        boxWidth = w;
        boxHeight = h;
        dialogOpen = open;
        dialogAnim = 0;
        dialogClosing = 0;
    }

    /**
     * Returns the byte signed, so 200 reads as -56 and end of stream (-1) as -1; an exception
     * yields 0.
     */
    public byte readByte(InputStream in) {
        byte retVal = 0;
        try {
            retVal = (byte) in.read();
        } catch (Exception err) {
        }
        return retVal;
    }

    /**
     * Little-endian: bytes 0x34 then 0x12 give 0x1234. Adding 256 before masking turns each signed
     * byte into 0 to 255.
     */
    public short readShort(InputStream in) {
        byte buff[] = new byte[2];
        short s = 0;
        try {
            in.read(buff, 0, 2);
            s = (short) ((buff[0] + 256 & 255) + ((buff[1] + 256 & 255) << 8));
        } catch (Exception err) {
        }
        return s;
    }

    /**
     * Little-endian 32-bit, low byte first: bytes 16, 0, 0, 0 give 16.
     */
    public int readInt(InputStream in) {
        int i = 0;
        byte buff[] = new byte[4];
        try {
            in.read(buff, 0, 4);
            i = (buff[0] + 256 & 255) + ((buff[1] + 256 & 255) << 8) + ((buff[2] + 256 & 255) << 16) + ((buff[3] + 256 & 255) << 24);
        } catch (Exception err) {
        }
        return i;
    }

    public void skipBytes(InputStream in, int count) {
        try {
            in.skip(count);
        } catch (Exception err) {
        }
    }

    /**
     * Always consumes exactly count bytes and decodes them as UTF-8, so a fixed 32-byte field
     * keeps every byte of its width; indexOfName trims before comparing. If UTF-8 is unavailable
     * it prints a message and returns the empty string.
     */
    public String readString(InputStream in, int count) {
        String result = "";
        byte buff[] = new byte[count];
        int i = 0;
        for (; i < count; i++) {
            buff[i] = readByte(in);
        }
        try {
            result = new String(buff, 0, i, "UTF-8");
        } catch (UnsupportedEncodingException err) {
            System.out.println("change error!!!");
        }
        return result;
    }

    /**
     * Fields are read in file order, so this order must match the format. It reads pixel width and
     * height as ints, tile width and height as bytes, a short of layer flags, the image names and
     * one skipped short. Then come the tile layers, collision and entity records, as the flags
     * allow. Example: 640 by 320 pixels with 16-pixel tiles gives 40 by 20 tiles.
     */
    public void loadHeader(InputStream in) {
        mapCols = readInt(in);
        mapRows = readInt(in);
        tileWidth = readByte(in);
        tileHeight = readByte(in);
        mapCols /= tileWidth;
        mapRows /= tileHeight;
        short layerFlags = readShort(in);
        // Bits 0 to 3 each add one tile layer; the layers are read in file order, not by bit
        // position.
        int layerFlagsCnt = 0;
        if ((layerFlags & 1) == 1) {
            layerFlagsCnt++;
        }
        if ((layerFlags & 2) == 2) {
            layerFlagsCnt++;
        }
        if ((layerFlags & 4) == 4) {
            layerFlagsCnt++;
        }
        if ((layerFlags & 8) == 8) {
            layerFlagsCnt++;
        }
        imageCount = readInt(in);
        String[] images_tmp = new String[imageCount];
        for (int i = 0; i < imageCount; i++) {
            images_tmp[i] = readString(in, 32);
        }
        // Reuse needs the old list to hold more than one name and its first name to match. On
        // reuse, imageNames keeps the old list while imageCount takes the new count.
        if (imageNames != null && imageNames.length > 1 && imageNames[0].equals(images_tmp[0])) {
            needsReload = false;
        } else {
            needsReload = true;
            imageNames = images_tmp;
        }
        readShort(in);
        if ((layerFlags & 15) != 0) {
            tileMap = new short[layerFlagsCnt][][];
            layerCols = new int[layerFlagsCnt];
            layerRows = new int[layerFlagsCnt];
            for (int layer = 0; layer < layerFlagsCnt; layer++) {
                layerCols[layer] = readInt(in);
                layerRows[layer] = readInt(in);
                tileMap[layer] = new short[layerCols[layer]][layerRows[layer]];
                // Values are stored row by row in the file but kept as [column][row].
                for (int y = 0; y < layerRows[layer]; y++) {
                    for (int x = 0; x < layerCols[layer]; x++) {
                        tileMap[layer][x][y] = readShort(in);
                    }
                }
            }
        }
        // Bit 5 marks the collision grid, one byte per tile in rows. Bit 4 marks the entity
        // records, which come after it.
        if ((layerFlags & 32) == 32) {
            collision = new byte[mapCols][mapRows];
            for (int cy = 0; cy < mapRows; cy++) {
                for (int i = 0; i < mapCols; i++) {
                    collision[i][cy] = readByte(in);
                }
            }
        }
        if ((layerFlags & 16) == 16) {
            loadScripts(in);
        }
    }

    /**
     * Reads count entity records and routes each by type: 0 player header, 2 to 8 triggers with
     * their own track, 10 to 15 groups, 30 items, 31 and 33 triggers without a track, 32 exits, 34
     * messages. Other types are skipped. items, messages, groups, triggers and triggerFlags must
     * already be allocated. After the records it loads a sprite file for each new sprite slot and
     * starts every track's initial action.
     */
    public void loadScripts(InputStream in) {
        int count = readInt(in);
        scriptCount = 0;
        // A kept player carries over into a 20-slot array, and scripts[0] must then be a
        // ScriptTrack. On a first load, the player record must precede any type 2 to 8 record,
        // because those are stored at scripts[scriptCount].
        if (scripts != null) {
            ScriptTrack player = (ScriptTrack) scripts[0];
            scripts = new Track[20];
            scripts[0] = player;
            scripts[1] = new Track((short) 1);
            scripts[1].actionSet = 1;
            scriptCount = 2;
        } else {
            scripts = new Track[count + 2];
        }
        triggerOrder = new int[30];
        triggerCount = 0;
        // Sprite types seen so far, with 0 and 1 reserved; a type's position here is its sprite
        // slot. Example: records of types 5, 3 and 5 get slots 2, 3 and 2.
        short[] uniqueIds = new short[count + 2];
        uniqueIds[0] = 0;
        uniqueIds[1] = 1;
        int uniqueCount = 2;
        for (int i = 0; i < count; i++) {
            short entityType = readShort(in);
            if (entityType == 0) {
                loadScriptHeader(in);
                // Slot 0 is already counted when the player was kept from a previous map.
                if (scriptCount == 0) {
                    scriptCount++;
                }
                continue;
            }
            if (entityType == 30) {
                System.out.println("start resolveToItem");
                loadItem(in);
                continue;
            }
            if (entityType != 31 && entityType != 33) {
                if (entityType == 32) {
                    loadExit(in);
                    continue;
                }
                if (entityType == 34) {
                    System.out.println("start resolveToMagic");
                    loadMessage(in);
                    continue;
                }
                if (entityType >= 10 && entityType <= 15) {
                    loadGroup(in, entityType);
                    continue;
                }
                if (entityType >= 2 && entityType <= 8) {
                    int index = 0;
                    while (entityType != uniqueIds[index]) {
                        index++;
                        if (index == uniqueCount) {
                            break;
                        }
                    }
                    if (index == uniqueCount) {
                        uniqueIds[uniqueCount] = entityType;
                        uniqueCount++;
                    }
                    loadTrigger(entityType, index, in);
                    scriptCount++;
                    continue;
                }
                skipBlock(in);
                continue;
            }
            // Types 31 and 33 reach here; they get no track and do not advance scriptCount.
            loadTrigger(entityType, -1, in);
        }
        // On the first call, slots start at 0 so sets 0 and 1 load too. Afterwards allocTables
        // sets tileSetCount to 2, and those two sets are kept.
        allocTables(10);
        for (int i = tileSetCount; i < uniqueCount; i++) {
            for (int j = 0; j < GameData.frameIndexes.length; j++) {
                // The sprite file name comes from the entry whose frame index equals the type; a
                // type with no such entry leaves its slot unloaded.
                if (GameData.frameIndexes[j] == uniqueIds[i]) {
                    loadTileSet(getClass().getResourceAsStream(
                            new StringBuffer().append("anj/").append(
                                    GameData.characterSpriteNames[j]).append(".anj").toString()), i);
                    break;
                }
            }
        }
        // Every track's sprite set must now be loaded, since selectAction reads its action tables.
        for (int i = 0; i < scriptCount; i++) {
            selectAction(i, scripts[i].actionId);
        }
    }

    /**
     * Allocates the sprite tables only on the first call. Later calls keep them and set
     * tileSetCount to 2, so slots 0 and 1 are not reloaded. capacity bounds the number of sprite
     * slots.
     */
    public void allocTables(int capacity) {
        tileSetCount = 0;
        if (tileSetIds != null) {
            tileSetCount = 2;
            return;
        }
        tileSetIds = new int[capacity];
        tileSetNames = new String[capacity];
        pieceSrcX = new int[capacity][];
        pieceSrcY = new int[capacity][];
        pieceW = new int[capacity][];
        pieceH = new int[capacity][];
        frameX = new short[capacity][];
        frameY = new short[capacity][];
        otherX = new int[capacity][];
        otherY = new int[capacity][];
        otherW = new int[capacity][];
        otherH = new int[capacity][];
        partX = new int[capacity][];
        partY = new int[capacity][];
        partW = new int[capacity][];
        partH = new int[capacity][];
        partCount = new int[capacity][];
        partPieces = new short[capacity][][];
        pieceX = new short[capacity][][];
        pieceY = new short[capacity][][];
        actionCount = new int[capacity];
        actionIds = new int[capacity][];
        actionFrames = new int[capacity][];
        actionSeq = new short[capacity][][];
    }

    /**
     * Reads a sprite file into slot, in this order: a skipped 32-byte string, the image name, a
     * skipped int, the piece list, the frame list and the action list. It then closes the stream.
     * Rectangles arrive as left, top, right, bottom and are stored with width and height; a piece
     * 16, 0, 32, 24 becomes width 16 and height 24.
     */
    public void loadTileSet(InputStream in, int slot) {
        readString(in, 32);
        // Image indexes follow load order, and loadMap loads tileSets[i] from tileSetNames[i] for
        // each i below tileSetCount.
        tileSetIds[slot] = tileSetCount;
        tileSetNames[tileSetIds[slot]] = readString(in, 32);
        tileSetCount++;
        readInt(in);
        int listLen = readInt(in);
        pieceSrcX[slot] = new int[listLen];
        pieceSrcY[slot] = new int[listLen];
        pieceW[slot] = new int[listLen];
        pieceH[slot] = new int[listLen];
        for (int i = 0; i < listLen; i++) {
            pieceSrcX[slot][i] = readInt(in);
            pieceSrcY[slot][i] = readInt(in);
            pieceW[slot][i] = readInt(in) - pieceSrcX[slot][i];
            pieceH[slot][i] = readInt(in) - pieceSrcY[slot][i];
        }
        listLen = readInt(in);
        frameX[slot] = new short[listLen];
        frameY[slot] = new short[listLen];
        otherX[slot] = new int[listLen];
        otherY[slot] = new int[listLen];
        otherW[slot] = new int[listLen];
        otherH[slot] = new int[listLen];
        partX[slot] = new int[listLen];
        partY[slot] = new int[listLen];
        partW[slot] = new int[listLen];
        partH[slot] = new int[listLen];
        partCount[slot] = new int[listLen];
        partPieces[slot] = new short[listLen][];
        pieceX[slot] = new short[listLen][];
        pieceY[slot] = new short[listLen][];
        // Each frame carries a skipped name, an offset, the other box, the hit box and its pieces.
        // Each piece has four shorts, the last one skipped.
        for (int i = 0; i < listLen; i++) {
            readString(in, 32);
            frameX[slot][i] = readShort(in);
            frameY[slot][i] = readShort(in);
            otherX[slot][i] = readInt(in);
            otherY[slot][i] = readInt(in);
            otherW[slot][i] = readInt(in) - otherX[slot][i];
            otherH[slot][i] = readInt(in) - otherY[slot][i];
            partX[slot][i] = readInt(in);
            partY[slot][i] = readInt(in);
            partW[slot][i] = readInt(in) - partX[slot][i];
            partH[slot][i] = readInt(in) - partY[slot][i];
            partCount[slot][i] = readInt(in);
            partPieces[slot][i] = new short[partCount[slot][i]];
            pieceX[slot][i] = new short[partCount[slot][i]];
            pieceY[slot][i] = new short[partCount[slot][i]];
            for (int j = 0; j < partCount[slot][i]; j++) {
                partPieces[slot][i][j] = readShort(in);
                pieceX[slot][i][j] = readShort(in);
                pieceY[slot][i][j] = readShort(in);
                readShort(in);
            }
        }
        actionCount[slot] = readInt(in);
        actionIds[slot] = new int[actionCount[slot]];
        actionFrames[slot] = new int[actionCount[slot]];
        actionSeq[slot] = new short[actionCount[slot]][];
        for (int i = 0; i < actionCount[slot]; i++) {
            // Action names become indexes of GameData.actionNames, or 0 when the name is not
            // there.
            actionIds[slot][i] = indexOfName(readString(in, 32));
            readShort(in);
            actionFrames[slot][i] = readInt(in);
            actionSeq[slot][i] = new short[actionFrames[slot][i]];
            for (int j = 0; j < actionFrames[slot][i]; j++) {
                actionSeq[slot][i][j] = readShort(in);
            }
        }
        try {
            in.close();
        } catch (Exception err) {
        }
    }

    /**
     * Returns -1 when there are no layers, or when col or row lies past the layer's size; col and
     * row must not be negative.
     */
    public short tileAt(int layer, int col, int row) {
        if (tileMap == null) {
            return -1;
        }
        if (col < layerCols[layer] && row < layerRows[layer]) {
            return tileMap[layer][col][row];
        }
        System.out.println("Get map ID failed: use the coordinate based on tile or check the coordinate if correct.");
        return -1;
    }

    // Cells outside the map count as blocked
    public byte collisionAt(int col, int row) {
        // Without a collision grid every cell reads 0, so clipMove finds nothing in the way.
        if (collision == null) {
            return 0;
        }
        if (col < mapCols && row < mapRows && col >= 0 && row >= 0) {
            return collision[col][row];
        }
        return 1;
    }

    /**
     * Loads map mapId and its images. stringTable must be set before loadHeader, because the
     * entity loaders look text up in it. Tile sizes must be powers of two: the shift loops give 4
     * for 16, and drawTiles masks with size - 1.
     */
    public void loadMap(int mapId) {
        stringTable = GameData.dialogueLines[mapId];
        groupCount = 0;
        resourceStream = getClass().getResourceAsStream(new StringBuffer().append("sce/lv").append(mapId).append(".sce").toString());
        loadHeader(resourceStream);
        try {
            resourceStream.close();
        } catch (Exception err) {
        }
        names = new String[50];
        if (GameData.dialogueLines[mapId] != null) {
            for (int j = 0; j < GameData.dialogueLines[mapId].length; j++) {
                names[j] = GameData.dialogueLines[mapId][j];
            }
        } else {
            names = null;
        }
        stringTable = null;
        if (GameData.locationNames[mapId] != "") {
            mapName = GameData.locationNames[mapId];
        } else {
            mapName = null;
        }
        int shift = tileWidth;
        tileShiftX = 0;
        tileShiftY = 0;
        while (shift > 1) {
            shift >>= 1;
            tileShiftX++;
        }
        shift = tileHeight;
        tileShiftY = 0;
        while (shift > 1) {
            shift >>= 1;
            tileShiftY++;
        }
        int i;
        // Requests garbage collection before the images load.
        System.gc();
        if (needsReload) {
            images = new Image[imageCount];
            for (i = 0; i < imageCount; i++) {
                images[i] = imageCache.load(imageNames[i]);
            }
        }
        // The first map loads every sprite image from 0. Later maps start at 2, keeping sets 0 and
        // 1 as allocTables does.
        if (tileSets == null) {
            tileSets = new Image[10];
            i = 0;
        } else {
            i = 2;
        }
        for (; i < tileSetCount; i++) {
            tileSets[i] = imageCache.load(tileSetNames[i]);
        }
        currentMap = (byte) mapId;
    }

    /**
     * Draws the cells of one layer that fall on screen, starting at the tile under the camera.
     * Example: cameraX 37 with 16-pixel tiles starts at column 2, drawn at x -5. Each cell clips
     * to its own rectangle and draws the whole source image shifted so the right cell shows.
     */
    public void drawTiles(Graphics g, int layer) {
        int x = -(cameraX & tileWidth - 1);
        for (int cx = cameraX >> tileShiftX; cx <= cameraX + GameData.SPRITEWID >> tileShiftX; cx++) {
            int y = -(cameraY & tileHeight - 1);
            for (int cy = cameraY >> tileShiftY; cy <= cameraY + GameData.SPRITHEI >> tileShiftY; cy++) {
                if (cx >= 0 && cx < layerCols[layer] && cy >= 0 && cy < layerRows[layer]) {
                    short tile = tileAt(layer, cx, cy);
                    if (tile != -1) {
                        g.setClip(x, y, tileWidth, tileHeight);
                        // Bits 12-15 pick the image, bits 0-3 the column and bits 4-9 the row in it
                        if (images[tile + 65536 >> 12 & 15] != null) {
                            // Example: tile 0x2013 uses image 2, column 3 and row 1, so the image
                            // is drawn 48 pixels left of and 16 pixels above the cell. Adding
                            // 65536 makes a tile with bit 15 set positive, so its image bits read
                            // 8 to 15.
                            g.drawImage(images[tile + 65536 >> 12 & 15],
                                    x - ((tile & 15) << tileShiftX),
                                    y - (((tile & 1008) >> 4) << tileShiftY),
                                    Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
                // The position advances even for skipped cells, keeping later cells on the grid.
                y += tileHeight;
            }
            x += tileWidth;
        }
    }

    /**
     * index is an action slot and frame a step within it. The step maps to a frame whose pieces
     * are each clipped to their size, then drawn by shifting the slot's image by the piece's
     * source corner.
     */
    public void drawSprite(Graphics g, int x, int y, int set, int index, int frame) {
        short step = actionSeq[set][index][frame];
        for (int i = 0; i < partCount[set][step]; i++) {
            short part = partPieces[set][step][i];
            g.setClip(x + frameX[set][step] + pieceX[set][step][i],
                    y + frameY[set][step] + pieceY[set][step][i],
                    pieceW[set][part],
                    pieceH[set][part]);
            g.drawImage(tileSets[tileSetIds[set]],
                    (x + frameX[set][step] + pieceX[set][step][i]) - pieceSrcX[set][part],
                    (y + frameY[set][step] + pieceY[set][step][i]) - pieceSrcY[set][part],
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Returns 0 when name is not in GameData.actionNames, so an unknown name takes the first
     * entry.
     */
    private int indexOfName(String name) {
        int j = 0;
        while (!name.trim().equals(GameData.actionNames[j])) {
            j++;
            if (j == GameData.actionNames.length) {
                return 0;
            }
        }
        return j;
    }

    /**
     * Position of action in the set's action list, or 0 when absent, so the set's first action is
     * used.
     */
    private int indexOfAction(int set, int action) {
        int i = 0;
        while (action != actionIds[set][i]) {
            i++;
            if (i == actionCount[set]) {
                return 0;
            }
        }
        return i;
    }

    /**
     * Restarts the track on action. It looks up the action's slot in the track's sprite set,
     * resets the step and takes the step count from that action.
     */
    public void selectAction(int trackIndex, int action) {
        scripts[trackIndex].actionSlot = indexOfAction(scripts[trackIndex].actionSet, action);
        scripts[trackIndex].actionId = (byte) action;
        scripts[trackIndex].frameStep = 0;
        scripts[trackIndex].frameCount = actionFrames[scripts[trackIndex].actionSet][scripts[trackIndex].actionSlot];
    }

    /**
     * Keeps an action that is already running from being restarted on every call.
     */
    public void selectActionIfChanged(int trackIndex, int action) {
        if (scripts[trackIndex].actionId != action) {
            selectAction(trackIndex, action);
        }
    }

    /**
     * Advances one step and wraps to 0 past the end; it returns true only on reaching the last
     * step. With frameCount 4, steps 1 and 2 give false and step 3 gives true; the next call wraps
     * to 0 and gives false. With frameCount 1 it never returns true.
     */
    public boolean advanceAction(int trackIndex) {
        scripts[trackIndex].frameStep++;
        if (scripts[trackIndex].frameStep >= scripts[trackIndex].frameCount) {
            scripts[trackIndex].frameStep = 0;
            return false;
        }
        if (scripts[trackIndex].frameStep >= scripts[trackIndex].frameCount - 1) {
            return true;
        }
        return false;
    }

    /**
     * The current frame's hit box as {x, y, width, height}, offset by the track position; null
     * when width or height is 0.
     */
    public int[] getHitBox(int trackIndex) {
        int[] result = new int[4];
        result[0] = scripts[trackIndex].posX + partX[scripts[trackIndex].actionSet][actionSeq[scripts[trackIndex].actionSet][scripts[trackIndex].actionSlot][scripts[trackIndex].frameStep]];
        result[1] = scripts[trackIndex].posY + partY[scripts[trackIndex].actionSet][actionSeq[scripts[trackIndex].actionSet][scripts[trackIndex].actionSlot][scripts[trackIndex].frameStep]];
        result[2] = partW[scripts[trackIndex].actionSet][actionSeq[scripts[trackIndex].actionSet][scripts[trackIndex].actionSlot][scripts[trackIndex].frameStep]];
        result[3] = partH[scripts[trackIndex].actionSet][actionSeq[scripts[trackIndex].actionSet][scripts[trackIndex].actionSlot][scripts[trackIndex].frameStep]];
        if (result[2] == 0 || result[3] == 0) {
            return null;
        }
        return result;
    }

    /**
     * Works like getHitBox but reads the frame's other box.
     */
    public int[] getOtherBox(int trackIndex) {
        int[] result = new int[4];
        result[0] = scripts[trackIndex].posX + otherX[scripts[trackIndex].actionSet][actionSeq[scripts[trackIndex].actionSet][scripts[trackIndex].actionSlot][scripts[trackIndex].frameStep]];
        result[1] = scripts[trackIndex].posY + otherY[scripts[trackIndex].actionSet][actionSeq[scripts[trackIndex].actionSet][scripts[trackIndex].actionSlot][scripts[trackIndex].frameStep]];
        result[2] = otherW[scripts[trackIndex].actionSet][actionSeq[scripts[trackIndex].actionSet][scripts[trackIndex].actionSlot][scripts[trackIndex].frameStep]];
        result[3] = otherH[scripts[trackIndex].actionSet][actionSeq[scripts[trackIndex].actionSet][scripts[trackIndex].actionSlot][scripts[trackIndex].frameStep]];
        if (result[2] == 0 || result[3] == 0) {
            return null;
        }
        return result;
    }

    /**
     * Shortens distance so a box moving in that direction stops at the first blocked tile.
     * Directions are 0 up, 1 right, 2 down and 3 left; a null box or any other direction returns
     * distance unchanged. Only the strip the box would sweep is checked. Using right - 1 and
     * bottom - 1 keeps an edge that lies on a tile boundary from touching the next tile.
     */
    public int clipMove(int[] box, int direction, int distance) {
        if (box == null) {
            return distance;
        }
        int result = distance;
        int left;
        int right;
        int top;
        int bottom;
        switch (direction) {
            case 0:
                left = box[0];
                right = box[0] + box[2];
                top = box[1] - distance;
                bottom = box[1];
                break;
            case 1:
                left = box[0] + box[2];
                right = box[0] + box[2] + distance;
                top = box[1];
                bottom = box[1] + box[3];
                break;
            case 2:
                left = box[0];
                right = box[0] + box[2];
                top = box[1] + box[3];
                bottom = box[1] + box[3] + distance;
                break;
            case 3:
                left = box[0] - distance;
                right = box[0];
                top = box[1];
                bottom = box[1] + box[3];
                break;
            default:
                return distance;
        }
        for (int tx = left >> tileShiftX; tx <= right - 1 >> tileShiftX; tx++) {
            for (int ty = top >> tileShiftY; ty <= bottom - 1 >> tileShiftY; ty++) {
                if (collisionAt(tx, ty) == 1) {
                    switch (direction) {
                        case 0:
                            // Example moving up: y 40, distance 10 and 16-pixel tiles give a strip
                            // from 30 to 40. A blocked row 1 gives 10 - (32 - 30) = 8, leaving the
                            // box top at 32, that row's lower edge.
                            result = Math.min(result, distance - ((ty + 1 << tileShiftY) - top));
                            break;
                        case 1:
                            result = Math.min(result, distance - (right - (tx << tileShiftX)));
                            break;
                        case 2:
                            result = Math.min(result, distance - (bottom - (ty << tileShiftY)));
                            break;
                        case 3:
                            result = Math.min(result, distance - ((tx + 1 << tileShiftX) - left));
                            break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Compares doubled centre distances with summed sizes, so no division is needed. The test is
     * strict, so boxes that only touch give 0. Example: {0,0,10,10} and {10,0,10,10} give 20 < 20,
     * which is false.
     */
    public byte overlaps(int[] a, int[] b) {
        if (a == null || b == null) {
            return 0;
        }
        if (Math.abs(((a[0] - b[0]) << 1) + a[2] - b[2]) < a[2] + b[2]
                && Math.abs(((a[1] - b[1]) << 1) + a[3] - b[3]) < a[3] + b[3]) {
            return 1;
        }
        return 0;
    }

    /**
     * Uses only a's width and height: x = the larger left + (a's width - distance between lefts) /
     * 2. Example: a {0,0,10,10} and b {4,2,10,10} give (7, 6).
     */
    public int[] intersectionPoint(int[] a, int[] b) {
        int[] result = new int[2];
        result[0] = Math.max(a[0], b[0]) + (a[2] - Math.abs(a[0] - b[0]) >> 1);
        result[1] = Math.max(a[1], b[1]) + (a[3] - Math.abs(a[1] - b[1]) >> 1);
        return result;
    }

    /**
     * Each record has a 44-byte header, then a property count; each property is a size short, a
     * key short and a value. Known keys fill the item. String values are indexes into stringTable,
     * so this must run during loadMap. Only indexes below 30 are stored in items.
     */
    public void loadItem(InputStream in) {
        Item item = new Item();
        skipBytes(in, 44);
        int localCount = readInt(in);
        for (int i = 0; i < localCount; i++) {
            short size = readShort(in);
            switch (readShort(in)) {
                case -30234:
                    item.count = readInt(in);
                    break;
                case -28806:
                    item.slot = readInt(in);
                    break;
                case -28724:
                    item.flags = readByte(in);
                    break;
                case -24310:
                    item.effect = readInt(in);
                    break;
                case -21311:
                    item.rarity = readInt(in);
                    break;
                case -7405:
                    item.description = stringTable[readByte(in)];
                    break;
                case -4934:
                    item.cost = readInt(in);
                    break;
                case 5224:
                    item.level = readInt(in);
                    break;
                case 6604:
                    item.value = readInt(in);
                    break;
                case 10343:
                    item.name = stringTable[readByte(in)];
                    break;
                case 22007:
                    item.index = readByte(in);
                    break;
                case 22358:
                    item.power = readInt(in);
                    break;
                default:
                    // Unknown keys are skipped by size: 0 means a byte, 1 a short and 2 an int.
                    // Larger sizes mean size - 3 bytes, the same length string properties read.
                    // This keeps the stream on the next property.
                    switch (size) {
                        case 0:
                            readByte(in);
                            break;
                        case 1:
                            readShort(in);
                            break;
                        case 2:
                            readInt(in);
                            break;
                        default:
                            skipBytes(in, size - 3);
                            break;
                    }
            }
        }
        if (item.index < 30) {
            items[item.index] = item;
        }
    }

    /**
     * Same record layout as loadItem. Only indexes 0 to 3 are stored, and messageCount grows to
     * cover them: indexes 2 then 0 leave it at 3.
     */
    public void loadMessage(InputStream in) {
        Message message = new Message();
        skipBytes(in, 44);
        int localCount = readInt(in);
        for (int i = 0; i < localCount; i++) {
            short size = readShort(in);
            switch (readShort(in)) {
                case -30234:
                    message.style = readInt(in);
                    break;
                case -16692:
                    message.kind = readInt(in);
                    break;
                case -7405:
                    message.text = stringTable[readByte(in)];
                    break;
                case 10343:
                    message.title = stringTable[readByte(in)];
                    break;
                case 21267:
                    message.priority = readByte(in);
                    break;
                case 22007:
                    message.index = readByte(in);
                    break;
                case 22358:
                    message.flags = readInt(in);
                    break;
                default:
                    switch (size) {
                        case 0:
                            readByte(in);
                            break;
                        case 1:
                            readShort(in);
                            break;
                        case 2:
                            readInt(in);
                            break;
                        default:
                            skipBytes(in, size - 3);
                            break;
                    }
            }
        }
        if (message.index < 4) {
            messages[message.index] = message;
            if (message.index > messageCount - 1) {
                messageCount = message.index + 1;
            }
        }
    }

    /**
     * Always replaces slot 0 with a new player track. The header is an int x, an int y, a byte and
     * 35 skipped bytes, 44 in all like the other records. Later properties may overwrite posX and
     * posY. The wait and loop properties also set their remaining counters.
     */
    public void loadScriptHeader(InputStream in) {
        scripts[0] = new ScriptTrack((short) 0);
        scripts[0].posX = readInt(in);
        scripts[0].posY = readInt(in);
        scripts[0].extra = readByte(in);
        scripts[0].actionSet = 0;
        skipBytes(in, 35);
        int localCount = readInt(in);
        for (int i = 0; i < localCount; i++) {
            short size = readShort(in);
            switch (readShort(in)) {
                case -31283:
                    scripts[0].actionId = (byte) readInt(in);
                    break;
                case -30234:
                    ((ScriptTrack) scripts[0]).repeat = readInt(in);
                    break;
                case -28806:
                    ((ScriptTrack) scripts[0]).waitTime = readInt(in);
                    ((ScriptTrack) scripts[0]).waitLeft = ((ScriptTrack) scripts[0]).waitTime;
                    break;
                case -24310:
                    ((ScriptTrack) scripts[0]).jumpTo = readInt(in);
                    break;
                case -19141:
                    ((ScriptTrack) scripts[0]).sound = readByte(in);
                    break;
                case -16692:
                    ((ScriptTrack) scripts[0]).moveX = readInt(in);
                    break;
                case -14424:
                    ((ScriptTrack) scripts[0]).pose = readInt(in);
                    break;
                case -13111:
                    ((ScriptTrack) scripts[0]).frameLen = readInt(in);
                    break;
                case -11820:
                    scripts[0].posX = readInt(in);
                    break;
                case -6034:
                    ((ScriptTrack) scripts[0]).facing = readByte(in);
                    break;
                case -4934:
                    ((ScriptTrack) scripts[0]).mode = readInt(in);
                    break;
                case -1457:
                    scripts[0].posY = readInt(in);
                    break;
                case 3431:
                    ((ScriptTrack) scripts[0]).anim = readByte(in);
                    break;
                case 22358:
                    ((ScriptTrack) scripts[0]).loops = readInt(in);
                    ((ScriptTrack) scripts[0]).loopStart = ((ScriptTrack) scripts[0]).loops;
                    break;
                case 23779:
                    ((ScriptTrack) scripts[0]).moveKind = readByte(in);
                    break;
                case 27280:
                    ((ScriptTrack) scripts[0]).drift = readByte(in);
                    break;
                case 30858:
                    ((ScriptTrack) scripts[0]).moveArg = readByte(in);
                    break;
                default:
                    switch (size) {
                        case 0:
                            readByte(in);
                            break;
                        case 1:
                            readShort(in);
                            break;
                        case 2:
                            readInt(in);
                            break;
                        default:
                            skipBytes(in, size - 3);
                            break;
                    }
            }
        }
    }

    /**
     * spriteSet is the sprite set index for a trigger with its own track, or -1 for one without.
     * Either way the header spans 44 bytes. String properties carry size - 3 characters for
     * parseIntArray.
     */
    public void loadTrigger(short entityType, int spriteSet, InputStream in) {
        Trigger trigger = new Trigger();
        // A trigger with a track fills scripts[scriptCount]; loadScripts advances scriptCount
        // after this returns.
        if (spriteSet >= 0) {
            scripts[scriptCount] = new Track(entityType);
            scripts[scriptCount].posX = readInt(in);
            scripts[scriptCount].posY = readInt(in);
            scripts[scriptCount].extra = readByte(in);
            scripts[scriptCount].actionSet = spriteSet;
            skipBytes(in, 35);
            trigger.tileX = scripts[scriptCount].posX;
            trigger.tileY = scripts[scriptCount].posY;
        } else {
            trigger.tileX = readInt(in);
            trigger.tileY = readInt(in);
            skipBytes(in, 36);
        }
        int localCount = readInt(in);
        for (int i = 0; i < localCount; i++) {
            short size = readShort(in);
            switch (readShort(in)) {
                case -31693:
                    trigger.ids = readByte(in);
                    break;
                case -31283:
                    trigger.dir = readByte(in);
                    break;
                case -28339:
                    trigger.dx = parseIntArray(readString(in, size - 3));
                    break;
                case -28197:
                    trigger.dy = parseIntArray(readString(in, size - 3));
                    break;
                case -26700:
                    trigger.priority = readByte(in);
                    break;
                case -22551:
                    trigger.group = readByte(in);
                    break;
                case -17876:
                    trigger.hits = readInt(in);
                    break;
                case -11820:
                    trigger.w = readInt(in);
                    break;
                case -1457:
                    trigger.h = readInt(in);
                    break;
                case -573:
                    trigger.sx = parseIntArray(readString(in, size - 3));
                    break;
                case 2876:
                    trigger.sy = readByte(in);
                    break;
                case 3569:
                    trigger.mode = readInt(in);
                    break;
                case 8426:
                    trigger.flag = readByte(in);
                    break;
                case 14487:
                    // Only a trigger with a track keeps a label.
                    if (spriteSet >= 0) {
                        scripts[scriptCount].label = stringTable[readByte(in)];
                        break;
                    } else {
                        readByte(in);
                        break;
                    }
                case 19164:
                    trigger.sub = parseIntArray(readString(in, size - 3));
                    break;
                case 30076:
                    trigger.timer = readInt(in);
                    break;
                case 31104:
                    trigger.id = readInt(in);
                    break;
                default:
                    switch (size) {
                        case 0:
                            readByte(in);
                            break;
                        case 1:
                            readShort(in);
                            break;
                        case 2:
                            readInt(in);
                            break;
                        default:
                            skipBytes(in, size - 3);
                            break;
                    }
            }
        }
        // For a trigger with a track this is its track slot; for one without, it is the next free
        // slot.
        trigger.script = scriptCount;
        // A repeated id replaces the earlier trigger, while triggerOrder lists the id again.
        triggers[trigger.id] = trigger;
        triggerOrder[triggerCount++] = trigger.id;
        // Example: an entry of -1 with group 2 becomes 2, so a later load of the same id takes
        // group 2 from it.
        if (triggerFlags[trigger.id] >= 0) {
            triggers[trigger.id].group = triggerFlags[trigger.id];
        } else {
            triggerFlags[trigger.id] += triggers[trigger.id].group + 1;
        }
    }

    /**
     * Same record layout as loadItem; the group's id is its record type, 10 to 15.
     */
    public void loadGroup(InputStream in, short groupType) {
        groups[groupCount] = new Group();
        skipBytes(in, 44);
        int localCount = readInt(in);
        for (int i = 0; i < localCount; i++) {
            short size = readShort(in);
            switch (readShort(in)) {
                case -30234:
                    groups[groupCount].anim = readInt(in);
                    break;
                case -28806:
                    groups[groupCount].layer = readInt(in);
                    break;
                case -28339:
                    groups[groupCount].frames = parseIntArray(readString(in, size - 3));
                    break;
                case -24310:
                    groups[groupCount].width = readInt(in);
                    break;
                case -17678:
                    groups[groupCount].height = readInt(in);
                    break;
                case -16692:
                    groups[groupCount].loop = readInt(in);
                    break;
                case -15237:
                    groups[groupCount].delays = parseIntArray(readString(in, size - 3));
                    break;
                case -13111:
                    groups[groupCount].flip = readInt(in);
                    break;
                case -4934:
                    groups[groupCount].sheet = readInt(in);
                    break;
                default:
                    switch (size) {
                        case 0:
                            readByte(in);
                            break;
                        case 1:
                            readShort(in);
                            break;
                        case 2:
                            readInt(in);
                            break;
                        default:
                            skipBytes(in, size - 3);
                            break;
                    }
            }
        }
        groups[groupCount].id = groupType;
        groupCount++;
    }

    /**
     * The header is an int x, an int y and 36 skipped bytes. flag picks the exits row, and is 0
     * when the record has none, so it must be 0 to 9. A later exit with the same flag replaces an
     * earlier one.
     */
    public void loadExit(InputStream in) {
        int newX = readInt(in);
        int newY = readInt(in);
        byte side = 0;
        byte flag = 0;
        skipBytes(in, 36);
        int localCount = readInt(in);
        for (int i = 0; i < localCount; i++) {
            short size = readShort(in);
            switch (readShort(in)) {
                case -31283:
                    side = readByte(in);
                    break;
                case 8426:
                    flag = readByte(in);
                    break;
                default:
                    switch (size) {
                        case 0:
                            readByte(in);
                            break;
                        case 1:
                            readShort(in);
                            break;
                        case 2:
                            readInt(in);
                            break;
                        default:
                            skipBytes(in, size - 3);
                            break;
                    }
            }
        }
        exits[flag][0] = side;
        exits[flag][1] = newX;
        exits[flag][2] = newY;
    }

    /**
     * Reads a record of an unhandled type with the same layout, only to keep the stream on the
     * next record.
     */
    public void skipBlock(InputStream in) {
        skipBytes(in, 44);
        int localCount = readInt(in);
        for (int i = 0; i < localCount; i++) {
            short size = readShort(in);
            switch (readShort(in)) {
                default:
                    switch (size) {
                        case 0:
                            readByte(in);
                            break;
                        case 1:
                            readShort(in);
                            break;
                        case 2:
                            readInt(in);
                            break;
                        default:
                            skipBytes(in, size - 3);
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Interruption is ignored, so the sleep may end early.
     */
    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException err) {
        }
    }

    /**
     * Returns 0 to maxPlusOne - 1. The remainder keeps the sign of nextInt, so Math.abs folds
     * negatives in: -7 with 100 gives 7. maxPlusOne must not be 0.
     */
    public int randomInt(int maxPlusOne) {
        return Math.abs(random.nextInt() % maxPlusOne);
    }

    /**
     * Draws a target from 0 to 99, then value more draws, and returns true on a match. With value
     * 10 the chance is 1 - 0.99^10, about 9.6%; value 0 or less always gives false.
     */
    public boolean isRandomDuplicate(int value) {
        int toCheck = randomInt(100);
        for (int i = 0; i < value; i++) {
            if (randomInt(100) == toCheck) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads 4-character cells whose first three characters are a decimal number; the fourth is
     * ignored, and a trailing partial cell is dropped. Example: "012,345,678," gives 12, 345 and
     * 678. Null gives null, and a non-number throws NumberFormatException.
     */
    public int[] parseIntArray(String text) {
        int arrayLen = 0;
        if (text != null) {
            arrayLen = text.length() / 4;
            int[] result = new int[arrayLen];
            for (int i = 0; i < arrayLen; i++) {
                result[i] = Integer.parseInt(text.substring(i * 4, (i * 4) + 3));
            }
            return result;
        }
        return null;
    }

    /**
     * Fills a rectangle from a 48 by 48 source of 16-pixel cells: corners, edges repeated along
     * the sides and the centre repeated inside. The right and bottom edges sit at w - 16 and h -
     * 16, so a size that is not a multiple of 16 overlaps the inner cells. For example, w 56 puts
     * inner cells at 16 and 32 and the edge at 40. It ends with a full-screen clip.
     */
    public void fillTiled(Graphics g, Image img, int x, int y, int w, int h) {
        int width = w >> 4;
        int height = h >> 4;
        // Top Row
        drawImageClipped(g, x, y, img, 0, 0, 16, 16);
        for (int i = 1; i < width; i++) {
            drawImageClipped(g, x + (i << 4), y, img, 16, 0, 16, 16);
        }
        drawImageClipped(g, x + w - 16, y, img, 32, 0, 16, 16);

        for (int j = 1; j < height; j++) {
            drawImageClipped(g, x, y + (j << 4), img, 0, 16, 16, 16);
            for (int i = 1; i < width; i++) {
                drawImageClipped(g, x + (i << 4), y + (j << 4), img, 16, 16, 16, 16);
            }
            drawImageClipped(g, x + w - 16, y + (j << 4), img, 32, 16, 16, 16);
        }

        drawImageClipped(g, x, y + h - 16, img, 0, 32, 16, 16);
        for (int i = 1; i < width; i++) {
            drawImageClipped(g, x + (i << 4), y + h - 16, img, 16, 32, 16, 16);
        }
        drawImageClipped(g, x + w - 16, y + h - 16, img, 32, 32, 16, 16);
        
        g.setClip(0, 0, GameData.SPRITEWID, GameData.SPRITHEI);
    }

    /**
     * Leaves the clip on the rectangle, so anything drawn afterwards stays inside it.
     */
    public static void fillRect(Graphics g, int color, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    public static void fillScreen(Graphics g, int color) {
        fillRect(g, color, 0, 0, GameData.SPRITEWID, GameData.SPRITHEI);
    }

    /**
     * Draws the w by h area at clipX, clipY of img at x, y by clipping and shifting the whole
     * image. The clip stays set even when img is null.
     */
    public static void drawImageClipped(Graphics g, int x, int y, Image img, int clipX, int clipY, int w, int h) {
        g.setClip(x, y, w, h);
        if (img != null) {
            g.drawImage(img, x - clipX, y - clipY, 0);
        }
    }

    /**
     * Draws the text at the eight neighbouring pixel offsets in color1, then on top at x, y in
     * color2, giving a one-pixel outline.
     */
    public void drawOutlinedText(Graphics g, String text, int x, int y, int color1, int color2, int anchor) {
        g.setColor(color1);
        g.drawString(text, x - 1, y - 1, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x + 1, y - 1, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x - 1, y + 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x + 1, y + 1, anchor);
        g.setColor(color2);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Draws a fan of lines from one point, driven by the frame counter's low 3 bits. The line
     * count runs from 1 at f 0 up to 9 at f 4 and back down. Direction 0 puts the point at the
     * left and 1 at the right; other directions draw nothing.
     */
    public void drawWipeH(Graphics g, int x, int y, int dir, int color) {
        g.setClip(0, 0, GameData.SPRITEWID, GameData.SPRITHEI);
        int f = GameCanvas.frame;
        g.setColor(color);
        switch (dir) {
            case 0:
                for (int i = Math.abs(4 - (f & 7)); i < 9 - Math.abs(4 - (f & 7)); i++) {
                    g.drawLine(x, y + 4, x + 10, y + i);
                }
                break;
            case 1:
                for (int i = Math.abs(4 - (f & 7)); i < 9 - Math.abs(4 - (f & 7)); i++) {
                    g.drawLine(x, y + i, x + 10, y + 4);
                }
                break;
        }
    }

    /**
     * Vertical form of drawWipeH: direction 0 puts the point at the top and 1 at the bottom, with
     * the lines spanning 5 pixels.
     */
    public void drawWipeV(Graphics g, int x, int y, int dir, int color) {
        g.setClip(0, 0, GameData.SPRITEWID, GameData.SPRITHEI);
        int f = GameCanvas.frame;
        g.setColor(color);
        switch (dir) {
            case 0:
                for (int i = Math.abs(4 - (f & 7)); i < 9 - Math.abs(4 - (f & 7)); i++) {
                    g.drawLine(x + 4, y, x + i, y + 5);
                }
                break;
            case 1:
                for (int i = Math.abs(4 - (f & 7)); i < 9 - Math.abs(4 - (f & 7)); i++) {
                    g.drawLine(x + i, y, x + 4, y + 5);
                }
                break;
        }
    }

    /**
     * Reads text as 2-character cells whose first character is a digit choosing row digit * h of a
     * vertical strip. Each cell moves the position by offsetX and offsetY; "1,2," draws rows h and
     * 2h. A trailing odd character is ignored, and a non-digit throws.
     */
    public void drawNumberString(Graphics g, Image img, String text, int x, int y, int w, int h, int offsetX, int offsetY) {
        int curX = x;
        int curY = y;
        if (text != null) {
            for (int i = 0; i < text.length() / 2; i++) {
                drawImageClipped(g, curX, curY, img, 0, Byte.parseByte(text.substring(i * 2, (i * 2) + 1)) * h, w, h);
                curX += offsetX;
                curY += offsetY;
            }
        }
    }

    /**
     * Draws digits right to left from x in 6 by 8 cells of a horizontal strip: 305 puts 5 at x, 0
     * at x - 6 and 3 at x - 12. 0 draws a single 0, and negative numbers draw nothing.
     */
    public void drawNumber(Graphics g, Image img, int num, int x, int y) {
        int offsetX = 0;
        if (num == 0) {
            drawImageClipped(g, x - offsetX, y, img, 0, 0, 6, 8);
            return;
        }
        while (num > 0) {
            int val = num % 10;
            drawImageClipped(g, x - offsetX, y, img, val * 6, 0, 6, 8);
            num /= 10;
            offsetX += 6;
        }
    }

    /**
     * Does nothing until startMusic has created a Music.
     */
    public void updateMusic() {
        if (music != null) {
            music.update();
            music.stop();
        }
    }

    /**
     * Creates music only when there is none or its player is null; a call while one exists leaves
     * it alone.
     */
    public void startMusic(int index) {
        if (music == null || music.player == null) {
            music = new Music(index, -1);
            music.setLoops(1);
            music.setEnabled(true);
        }
    }
}
