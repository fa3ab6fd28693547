/*
 * Builds the MapView and its item, message, group and trigger arrays, then loads the border and
 * cursor images, the start map and music 0, all before any frame runs. run, on the thread
 * GameMIDlet starts, loops forever: it advances every script track's action, repaints, waits in
 * serviceRepaints for that paint to finish, then calls MapView.sleep(100). paint clears to colour
 * 0 and draws the tile layers in order. It then draws every track's sprite at its map position
 * minus the camera, and draws MapView.paintState last, over everything.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The full screen MapView draws on. Its thread steps the animation and repaints; keys go to
 * MapView.handleKey.
 */
public class GameCanvas extends Canvas implements Runnable {
    public static int menuFlags;
    public static int frame;
    public MapView mapView;
    public int panelColor = 0x203060;
    public Image borderTop;
    public Image borderBottom;
    public Image cursorImage;
    /**
     * GameTest sees busy drop to 0 while a text box is open and return to 1 when it closes.
     */
    public int busy = 1;
    public int menuState;
    public int menuCursor;

    public GameCanvas() {
        setFullScreenMode(true);
        mapView = new MapView(this);
        mapView.items = new Item[30];
        mapView.messages = new Message[4];
        mapView.groups = new Group[30];
        mapView.triggers = new Trigger[100];
        mapView.triggerFlags = new byte[100];
        // Every flag starts at -1. MapLoadTest shows that a map's first load stores the trigger's
        // group here and that later loads take the group from here.
        for (int i = 0; i < mapView.triggerFlags.length; i++) {
            mapView.triggerFlags[i] = -1;
        }
        borderTop = mapView.imageCache.load("border_top.png");
        borderBottom = mapView.imageCache.load("border_bottom.png");
        cursorImage = mapView.imageCache.load("cursor.png");
        mapView.loadMap(GameData.start_map);
        mapView.startMusic(0);
    }

    public void run() {
        while (true) {
            frame++;
            for (int i = 0; i < mapView.scriptCount; i++) {
                mapView.advanceAction(i);
            }
            repaint();
            serviceRepaints();
            MapView.sleep(100);
        }
    }

    protected void paint(Graphics g) {
        MapView.fillScreen(g, 0);
        for (int layer = 0; layer < mapView.tileMap.length; layer++) {
            mapView.drawTiles(g, layer);
        }
        for (int i = 0; i < mapView.scriptCount; i++) {
            Track track = mapView.scripts[i];
            mapView.drawSprite(g, track.posX - mapView.cameraX, track.posY - mapView.cameraY,
                    track.actionSet, track.actionSlot, track.frameStep);
        }
        mapView.paintState(g);
    }

    protected void keyPressed(int keyCode) {
        mapView.handleKey(keyCode);
    }

    /**
     * Clears the key that handleKey latched.
     */
    public void resetKeys() {
        mapView.keyAction = 0;
    }
}
